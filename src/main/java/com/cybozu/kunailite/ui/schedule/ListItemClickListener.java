/*
 * Turns taps on the first three rows of a list into schedule navigation. Row 0 resets the view to
 * a seven-day span starting today, and rows 1 and 2 page back and forward. Each action records a
 * usage log entry first.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.AdapterView;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.prefs.ScheduleListUsageLogger;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;

class ListItemClickListener implements AdapterView.OnItemClickListener
{
  ListItemClickListener( final SchedulePageFragment type, final IconMenuItem weekMenu )
  {
    this.scheduleFragment = type;
    this.weekMenu = weekMenu;
  }

  public void onItemClick( final AdapterView<?> adapterView, final View v, final int position, final long id )
  {
    switch( position )
    {
      case 0:
        // While the week menu is disabled, row 0 does nothing, not even logging.
        if( weekMenu.isEnabled() )
        {
          ScheduleListUsageLogger.getInstance().record( "ScheduleListWeekToday", "", scheduleFragment.getActivity() );
          // Both fields are set before layoutItems and reloadPages run, in that order.
          scheduleFragment.dayCount = 7;
          scheduleFragment.startDate = KunaiCommonUtil.getCurrentDayStartMillis();
          scheduleFragment.layoutItems();
          scheduleFragment.reloadPages();
        }
        break;
      case 1:
        ScheduleListUsageLogger.getInstance().record( "ScheduleListLastWeek", "", scheduleFragment.getActivity() );

        // Row 1 asks for currentPage - 1 and row 2 for currentPage + 1; positions above 2 match no
        // case and have no effect.
        scheduleFragment.goToPage( scheduleFragment.currentPage - 1 );
        break;
      case 2:
        ScheduleListUsageLogger.getInstance().record( "ScheduleListNextWeek", "", scheduleFragment.getActivity() );

        scheduleFragment.goToPage( scheduleFragment.currentPage + 1 );
        break;
    }
  }

  // ------------------------------------------------------------

  final IconMenuItem weekMenu;

  final SchedulePageFragment scheduleFragment;
}
