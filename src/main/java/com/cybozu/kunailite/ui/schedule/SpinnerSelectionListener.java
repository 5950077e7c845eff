/*
 * Stores the position chosen in a spinner into the owning edit fragment's selectedKindIndex.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
  SpinnerSelectionListener( final ScheduleEditFragment type )
  {
    owner = type;
  }

  public void onItemSelected( final AdapterView<?> adapterView, final View v, final int p, final long id )
  {
    owner.selectedKindIndex = p;
  }

  /**
   * Clearing the selection leaves selectedKindIndex at its last value.
   */
  public void onNothingSelected( final AdapterView<?> arg0 )
  {
  }

  // ------------------------------------------------------------

  final ScheduleEditFragment owner;
}
