/*
 * Caches a dropdown row's name and email views for reuse.
 */
package com.cybozu.kunailite.address.recipient;

import android.widget.TextView;

final class RecipientViewHolder {
    TextView nameView;
    TextView emailView;

    RecipientViewHolder() {
    }
}
