/*
 * Holder for a folder row's label and icon; the fragment argument is not stored.
 */
package com.cybozu.kunailite.mail;

import android.widget.ImageView;
import android.widget.TextView;

class FolderItemHolder {
    
    TextView label;
    ImageView icon;
    
    FolderItemHolder(FolderDialogFragment fragment) { 
    }
}
