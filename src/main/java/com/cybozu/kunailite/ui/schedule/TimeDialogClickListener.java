/*
 * Answers a dialog choice by setting the owner's search scope, then opening the schedule edit for
 * the stored id.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

class TimeDialogClickListener implements DialogInterface.OnClickListener
{
  TimeDialogClickListener( final SearchResultFragment2 type, final long id )
  {
    this.owner = type;
    this.time = id;
  }

  @Override
  public void onClick( final DialogInterface dialog, final int which )
  {
    // Only a which of 1 selects all users; any other value, including the negative button
    // constants, clears the flag.
    if( which == 1 )
    {
      owner.searchAllUsers = true;
    }
    else
    {
      owner.searchAllUsers = false;
    }
    SearchResultFragment2.startEditSchedule( owner, time );
    dialog.cancel();
  }

  // ------------------------------------------------------------

  final long time;

  final SearchResultFragment2 owner;
}
