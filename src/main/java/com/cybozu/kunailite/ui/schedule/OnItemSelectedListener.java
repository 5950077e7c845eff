/*
 * A callback that reports a selected item's view, position and display text.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

public interface OnItemSelectedListener {
    void onItemSelected(View view, int position, CharSequence text);
}
