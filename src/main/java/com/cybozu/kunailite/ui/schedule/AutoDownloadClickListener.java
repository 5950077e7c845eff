/*
 * Flips the auto-download check box when the view holding this listener is clicked, and passes the
 * new checked state and the owner's activity to h.b.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.CheckBox;

class AutoDownloadClickListener implements View.OnClickListener
{
  AutoDownloadClickListener( final DownloadSettingFragment type, final CheckBox autoDownloadBox )
  {
    this.owner = type;
    this.autoDownloadBox = autoDownloadBox;
  }

  @Override
  public void onClick( final View v )
  {
    // Toggling first means isChecked returns the new state, not the old one.
    autoDownloadBox.toggle();
    androidx.core.app.h.b( "kunai_system_setting", "auto_download",
        autoDownloadBox.isChecked(), owner.getActivity() );
  }

  // ------------------------------------------------------------

  final CheckBox autoDownloadBox;

  final DownloadSettingFragment owner;
}
