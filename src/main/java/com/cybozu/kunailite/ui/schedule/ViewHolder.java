/*
 * Holds a row's name view, detail view and action button for reuse.
 */
package com.cybozu.kunailite.ui.schedule;

import android.widget.Button;
import android.widget.TextView;

final class ViewHolder {
    TextView nameView;
    TextView detailView;
    Button actionButton;
}
