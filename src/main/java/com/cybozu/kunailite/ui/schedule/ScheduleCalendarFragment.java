/*
 * Shows a month grid of day cells, lists the chosen day's events and calendar notes below it, and
 * provides a toolbar for changing month and opening other screens. buildCalendar does most of the
 * work: it reloads the month's beans from the repository, builds one row layout per week and one
 * ScheduleCell per bean, binds them, and selects a day; only when loading succeeds does it
 * re-enable the cells and toolbar. year, month and currentDate are shared state: month navigation
 * changes year and month, and buildCalendar derives currentDate from the selected bean. A single
 * cell index links cells, scheduleBeans and the range-selection fields. A finished range or a back
 * press reports dates to the target fragment's callback.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.bean.Bookmark;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.CalendarEventType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleBean;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.schedule.cell.DayCellState;
import com.cybozu.kunailite.schedule.ui.ScheduleCell;
import com.cybozu.kunailite.ui.ScheduleEditActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("unchecked")
public class ScheduleCalendarFragment extends OverflowMenuBase
{
  /**
   * Comes from the "apps_module_id" argument and is passed to the list fragment, to the
   * notification lookups and to a recreated instance.
   */
  String              moduleId;
  private TextView    calendarLabel;
  private TextView    dateLabel;
  /**
   * showDay clears and refills this list in place, then notifies the adapter that
   * onActivityCreated builds over it.
   */
  private List        listItems;
  private ListView    scheduleList;
  LinearLayout calendarContent;
  /**
   * Bean count divided by seven; in landscape it also splits the grid height evenly between rows.
   */
  private int         rowCount;
  /**
   * One horizontal layout per week row; findCellIndex reads their positions.
   */
  LinearLayout[] rowLayouts;
  /**
   * Cells are in grid order: cells[i] is bound to scheduleBeans.get(i) and tagged with i.
   */
  ScheduleCell[] cells;
  private ScheduleRepository         holidayRepository;
  /**
   * Holds one bean per grid cell from getMonthEvents, indexed like cells.
   */
  List scheduleBeans;
  private CalendarListAdapter listAdapter;
  /**
   * Month is zero-based, as in Calendar.MONTH; month moves wrap between 0 and 11 and adjust year.
   */
  int        year;
  int        month;
  /**
   * Time in milliseconds of the selected day; buildCalendar sets it, and showDay, the back press
   * and recreation read it.
   */
  long               currentDate;
  private int         notificationCount;

  private boolean           notificationEnabled;
  /**
   * Orientation as of onActivityCreated; onConfigurationChanged compares the new orientation with
   * it.
   */
  boolean             landscape2;
  /**
   * Set in landscape only: the total pixel height available to the grid.
   */
  private int         cellHeight;
  float density;
  /**
   * Cleared while the grid is rebuilt; through areCellsClickable it gates the previous, next and
   * today entries.
   */
  private boolean     cellsClickable;
  /**
   * Null when there is no target fragment or the target has another type.
   */
  FollowResultCallback callback;
  // first and last cell of a range selection, -1 when none
  int rangeStart = -1;
  int rangeEnd = -1;
  // cell last marked by highlightDay, -1 when none
  private int selectedDay = -1;

  static void buildCalendarUp(ScheduleCalendarFragment fragment, int position)
  {
    fragment.buildCalendar(position, SortDirection.Up);
  }

  /**
   * Hides this fragment and adds the list page on top of it, pushing an unnamed back stack entry
   * so that back returns here.
   */
  static void openListFragment(ScheduleCalendarFragment fragment)
  {
    SchedulePageFragment listFragment = SchedulePageFragment.newInstance(fragment.moduleId);
    androidx.fragment.app.FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
    transaction.addToBackStack(null);
    transaction.hide(fragment);
    transaction.add(R.id.container, listFragment);
    transaction.commitAllowingStateLoss();
  }

  /**
   * Passes the selected day to the edit screen under "currentDate".
   */
  static void openNewEventScreen(ScheduleCalendarFragment fragment)
  {
    Intent intent = new Intent(fragment.getActivity(), ScheduleEditActivity.class);
    Bundle bundle = new Bundle();
    bundle.putLong("currentDate", fragment.currentDate);
    intent.putExtras(bundle);
    fragment.startActivity(intent);
  }

  /**
   * Returns true only when the flag is set and every cell reports clickable. A cell that isn't
   * clickable also clears cellsClickable. With no cells, the set flag alone gives true.
   */
  final boolean areCellsClickable()
  {
    if (!cellsClickable)
    {
      return false;
    }
    boolean clickable = cellsClickable;
    ScheduleCell[] tiles = cells;
    int length = tiles.length;
    int i = 0;
    while (i < length)
    {
      ScheduleCell s = tiles[i];
      clickable = cellsClickable && s.isClickable();
      cellsClickable = clickable;
      if (clickable)
      {
        i++;
      }
      else
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Index of today's cell when the shown year and month are the current ones, otherwise -1. It
   * adds the 1st's weekday offset to day minus one: with the 1st on a Wednesday (4) and today the
   * 10th, 10 + 4 - 1 - 1 = 12.
   */
  final int getItemSpacing()
  {
    // -1 to default
    int position = -1;
    // is current month
    Calendar today = Calendar.getInstance();
    if (year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH))
    {
      int day = today.get(Calendar.DAY_OF_MONTH);
      today.set(Calendar.DAY_OF_MONTH, 1);
      position = day + today.get(Calendar.DAY_OF_WEEK) - 1 - 1;
    }
    return position;
  }

  /**
   * Builds the toolbar entries in display order: drawer, month dropdown, list view, notification
   * badge, new, search and settings.
   */
  private List layoutItems()
  {
    List menus = new ArrayList();

    // The cast means the hosting activity must implement View.OnClickListener.
    menus.add(createDrawerItem(R.drawable.ic_drawer, (View.OnClickListener) getActivity()));

    // Kept in a field so that updateTodayItem can change its state later without rebuilding the
    // toolbar.
    todayItem = createDivider(R.string.schedule_today);
    updateTodayItem();
    com.cybozu.kunailite.ui.toolbar.MenuEntry previousItem = createDivider(R.string.schedule_preious_month);
    com.cybozu.kunailite.ui.toolbar.MenuEntry nextItem = createDivider(R.string.schedule_next_month);
    nextItem.setEnabled(areCellsClickable());
    previousItem.setEnabled(areCellsClickable());
    List dropdownItems = new ArrayList();
    dropdownItems.add(todayItem);
    dropdownItems.add(previousItem);
    dropdownItems.add(nextItem);
    // Month is zero-based, so month 0 is shown as 1.
    String title = String.format(getString(R.string.sc_calendar_title),
        String.valueOf(year), String.valueOf(month + 1));
    com.cybozu.kunailite.ui.toolbar.MenuEntry dropdown = new com.cybozu.kunailite.ui.toolbar.DropdownTextItem(title, dropdownItems, new CalendarItemClickListener(this));
    dropdown.setMaxVisibleItems(6);
    dropdown.setLayoutType(6);
    menus.add(dropdown);

    menus.add(
      new com.cybozu.kunailite.ui.toolbar.IconOnlyItem(
        R.drawable.schedule_tool_list,
        new ScheduleMonthClickListener(this)
      )
    );

    PageNavClickListener listener = new PageNavClickListener(this);
    String badge = KunaiCommonUtil.formatBadgeCount(notificationCount);
    com.cybozu.kunailite.ui.toolbar.MenuEntry notification = new com.cybozu.kunailite.ui.toolbar.NotificationBadgeItem(listener, badge);
    notification.setEnabled(notificationEnabled);
    menus.add(notification);

    menus.add(new com.cybozu.kunailite.ui.toolbar.IconMenuItem(R.drawable.common_tool_add, new OwnerClickListener(this), R.string.schedule_new));
    menus.add(new com.cybozu.kunailite.ui.toolbar.IconMenuItem(R.drawable.common_tool_search, new SearchDialogClickListener(this), R.string.schedule_search));
    menus.add(new com.cybozu.kunailite.ui.toolbar.IconMenuItem(R.drawable.common_tool_setting, new OpenScheduleSettingListener(this), R.string.settings));
    return menus;
  }
  
  com.cybozu.kunailite.ui.toolbar.IconMenuItem todayItem;
  
  /**
   * Enables Today only when the selected day is not today's start and the cells accept clicks;
   * does nothing before layoutItems has run.
   */
  final void updateTodayItem()
  {
    if (todayItem != null)
    {
      this.todayItem.setEnabled(
          this.currentDate != KunaiCommonUtil.getCurrentDayStartMillis() 
          && areCellsClickable()
          );
    }
  }

  /**
   * Changes only year and month, rolling month 11 over to month 0 of the next year; nothing is
   * rebuilt here.
   */
  static void moveToNextMonth(ScheduleCalendarFragment fragment)
  {
    if (fragment.month >= 11)
    {
      fragment.year++;
      fragment.month = 0;
    }
    else
    {
      fragment.month++;
    }
  }

  /**
   * Month 0 becomes month 11 of the previous year.
   */
  static void moveToPreviousMonth(ScheduleCalendarFragment fragment)
  {
    if (fragment.month <= 0)
    {
      fragment.year--;
      fragment.month = 11;
    }
    else
    {
      fragment.month--;
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    notifyMenuHidden();
  }
  
  /**
   * Hands the selected day to the callback as "start_date", then pops up to and including the
   * entry named after this class. Flag 1 is POP_BACK_STACK_INCLUSIVE, so the entry that
   * onConfigurationChanged pushes under that name is popped too.
   */
  @Override
  public boolean allowsBackNavigation()
  {
    if (this.callback != null)
    {
      Bundle b = new Bundle();
      b.putLong("start_date", this.currentDate);
      this.callback.onResult(this.getTargetRequestCode(), Activity.RESULT_OK, b);
    }
    getFragmentManager().popBackStack(ScheduleCalendarFragment.class.getName(), 1);
    return true;
  }

  @Override
  public void onReturnToPage()
  {
    // Derives year, month and the target cell from currentDate before rebuilding.
    Calendar today = Calendar.getInstance();
    today.setTimeInMillis(currentDate);
    year = today.get(Calendar.YEAR);
    month = today.get(Calendar.MONTH);
    int day = today.get(Calendar.DAY_OF_MONTH);
    today.set(Calendar.DAY_OF_MONTH, 1);
    // Weekday offset of the 1st, where Sunday is 0.
    int weeks = today.get(Calendar.DAY_OF_WEEK) - 1;
    try
    {
      RecordSyncRepository repo = new RecordSyncRepository(getActivity(), AppType.SCHEDULE);
      boolean enabled = repo.existsResource(R.string.app_notification);
      // Notifications count only when the resource exists and the module's menu enables them.
      enabled = new ModuleMenuStore(getActivity()).isEnabledFor(moduleId) && enabled;

      notificationEnabled = enabled;
      if (notificationEnabled)
      {
        notificationCount = repo.getCount(moduleId);
      }
      else
      {
        notificationCount = 0;
      }
    }
    catch (KunaiException e)
    {
      // After the dialog the calendar is still built, using the previous notification values.
      e.buildDialogWithClose(getActivity(), true).show();
    }
    // Cell of currentDate: with the 1st on a Wednesday (offset 3) and day 10, 10 + 3 - 1 = 12. A
    // null direction means no animation.
    buildCalendar(day + weeks - 1, null);
    updateBadge();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // The XOR is true when landscape-ness now differs from landscape2. Layout sizes are set only
    // in onActivityCreated, so a new instance is built for the new orientation.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ^ this.landscape2)
    {
      String moduleId = this.moduleId;
      long currentDate = this.currentDate;
      
      androidx.fragment.app.Fragment f = new ScheduleCalendarFragment();
      Bundle b = new Bundle();
      // These keys match what onCreate reads, so the new instance opens on the same module and
      // day.
      b.putString("apps_module_id", moduleId);
      b.putLong("curStartDay", currentDate);
      f.setArguments(b);
      // Keeps the same target fragment, which the new instance's onCreate casts into its callback.
      f.setTargetFragment(getTargetFragment(), 444);

      androidx.fragment.app.FragmentTransaction fm = this.getFragmentManager().beginTransaction();
      // Pushed under the class name so that allowsBackNavigation's inclusive pop removes it.
      fm.addToBackStack(ScheduleCalendarFragment.class.getName());
      fm.remove(this);
      fm.add(R.id.container, f);
      fm.commitAllowingStateLoss();
    }
  }

  static void buildCalendarDown(ScheduleCalendarFragment fragment, int position)
  {
    fragment.buildCalendar(position, SortDirection.Down);
  }

  /**
   * Marks today and the selected cell, and returns every other cell to Normal; -1 selects nothing,
   * which updateRangeSelection relies on before drawing its range.
   */
  void highlightDay(int position)
  {
    selectedDay = position;
    // focus to today
    int spacing = getItemSpacing();
    if (spacing > -1)
    {
      cells[spacing].setTileState(DayCellState.Today);
    }

    // reset other cells
    for (int i = 0; i < scheduleBeans.size(); i++)
    {
      if (i != spacing)
      {
        cells[i].setTileState(DayCellState.Normal);
      }
    }

    // focus to selected position
    if (position > -1)
    {
      // Today's cell keeps a look of its own when it is selected.
      if (spacing == position)
      {
        cells[position].setTileState(DayCellState.TodaySelected);
      }
      else
      {
        cells[position].setTileState(DayCellState.NormalSelected);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Without arguments, moduleId stays null and currentDate stays 0.
    Bundle b = getArguments();
    if (b != null)
    {
      moduleId = b.getString("apps_module_id");
      currentDate = b.getLong("curStartDay");
    }
    
    try
    {
      // A target of another type throws ClassCastException, which is caught here and leaves
      // callback null; a missing target also gives null.
      callback = (FollowResultCallback)getTargetFragment();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

    super.onCreate(savedInstanceState);
  }

  final int getSelectedDay()
  {
    return selectedDay;
  }

  /**
   * direction may be null, in which case the rows are not animated.
   */
  static void rebuildCalendar(ScheduleCalendarFragment fragment, int position, SortDirection direction)
  {
    fragment.buildCalendar(position, direction);
  }

  /**
   * The header is filled from currentDate, not from cellIndex, so it matches the cell only when
   * currentDate holds that day, as buildCalendar arranges.
   */
  void showDay(int cellIndex)
  {
    ScheduleBean bean = (ScheduleBean) scheduleBeans.get(cellIndex);
    highlightDay(cellIndex);
    listItems.clear();
    listItems.addAll(bean.getEvents());

    listAdapter.notifyDataSetChanged();
    TextView calDate = dateLabel;
    try
    {
      // 祝日
      List events = holidayRepository.queryFiltered(String.valueOf(currentDate), CalendarEventType.PUBLIC_WORKDAY);
      // A public workday wins with the normal color, then a public holiday takes the Sunday color,
      // then the weekday decides; a Saturday that is a holiday therefore gets the Sunday color.
      if (!KunaiCommonUtil.isCollectionEmpty(events))
      {
        calDate.setTextColor(getResources().getColor(R.color.schedule_list_normal));
      }
      else
      {
        events = holidayRepository.queryFiltered(String.valueOf(currentDate), CalendarEventType.PUBLIC_HOLIDAY);
        if (!KunaiCommonUtil.isCollectionEmpty(events))
        {
          calDate.setTextColor(getResources().getColor(R.color.schedule_list_sun));
        }
        else
        {
          Calendar cal = Calendar.getInstance();
          cal.setTimeInMillis(currentDate);
          int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

          // 土曜日
          if (dayOfWeek == Calendar.SATURDAY)
          {
            calDate.setTextColor(getResources().getColor(R.color.schedule_list_sat));
          }
          // 日曜日
          else if (dayOfWeek == Calendar.SUNDAY)
          {
            calDate.setTextColor(getResources().getColor(R.color.schedule_list_sun));
          }
          else
          {
            calDate.setTextColor(getResources().getColor(R.color.schedule_list_normal));
          }
        }
      }
    }
    catch (KunaiException e)
    {
      // If the lookup fails, the previous color is kept, but the date text below is still set.
      Logger.warning(e);
    }
    dateLabel.setText(KunaiCommonUtil.formatDateMillis(currentDate, "yyyy/MM/dd(E)"));

    TextView calCal = calendarLabel;
    StringBuffer sb = new StringBuffer();
    try
    {
      List workDays = holidayRepository.queryFiltered(String.valueOf(currentDate), CalendarEventType.PUBLIC_WORKDAY);
      List publicHolidays = holidayRepository.queryFiltered(String.valueOf(currentDate), CalendarEventType.PUBLIC_HOLIDAY);
      List keyDays = holidayRepository.queryFiltered(String.valueOf(currentDate), CalendarEventType.MEMORIAL_DAY);
      List sysMemos = holidayRepository.queryFiltered(String.valueOf(currentDate), CalendarEventType.SYSTEM_MEMO);
      List userMemos = holidayRepository.queryFiltered(String.valueOf(currentDate), CalendarEventType.USER_MEMO);

      // Notes are joined in this order: workdays, holidays, memorial days, system memos, user
      // memos.
      calCal.setTextColor(getResources().getColor(R.color.schedule_list_normal));
      appendNames(sb, workDays);
      appendNames(sb, publicHolidays);
      appendNames(sb, keyDays);
      appendNames(sb, sysMemos);
      appendNames(sb, userMemos);
      // The non-empty branch drops the last character, which is the trailing separator added by
      // appendNames.
      calCal.setText(androidx.core.app.h.e(sb.toString())
          ? ""
              : sb.substring(0, sb.length() - 1)
              );
    }
    catch (KunaiException e)
    {
      Logger.warning(e);
    }
  }

  /**
   * The flag is ignored; this behaves exactly like showDay.
   */
  static void selectDay(ScheduleCalendarFragment fragment, int cellIndex, boolean flag)
  {
    fragment.showDay(cellIndex);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // Only looks up views; onActivityCreated attaches the adapter and sizes them.
    calendarContent = (LinearLayout)view.findViewById(R.id.sc_calendar_calendar_content);
    scheduleList = (ListView) view.findViewById(R.id.sc_calendar_list_content);
    LinearLayout headLayout = (LinearLayout) view.findViewById(R.id.date_header);
    dateLabel = (TextView) headLayout.findViewById(R.id.sche_list_date);
    calendarLabel = (TextView) headLayout.findViewById(R.id.sche_list_calendar);
  }

  /**
   * The flag is set first so that areCellsClickable, called from layoutItems, sees it. The toolbar
   * is rebuilt only once it has items. Cells are toggled last.
   */
  void setCellsEnabled(boolean enabled)
  {
    cellsClickable = enabled;
    if (!KunaiCommonUtil.isCollectionEmpty(getItems()))
    {
      setItems(layoutItems());
      updateBadge();
      refreshMenu();
    }
    if (cells != null)
    {
      for (ScheduleCell cell : cells)
      {
        cell.setClickable(enabled);
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    // Lists, adapter and repository are created here, and buildCalendar and showDay dereference
    // them.
    scheduleBeans = new ArrayList();
    listItems = new ArrayList();
    listAdapter = new CalendarListAdapter(this, getActivity(), listItems);
    scheduleList.setAdapter(listAdapter);
    holidayRepository = new ScheduleRepository(getActivity());

    landscape2 = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    if (landscape2)
    {
      LinearLayout weekTitle = (LinearLayout) getView().findViewById(R.id.sc_calendar_week_title);
      DisplayMetrics dm = getResources().getDisplayMetrics();
      int height = dm.heightPixels;
      density = dm.density;

      // 112 dp converted to pixels (densityDpi / 160 per dp) is subtracted from the height: at 320
      // dpi that is 224 px, so a height of 720 px leaves 496 px for the grid.
      cellHeight = height - dm.densityDpi * 112 / 160;
      
      ViewGroup.LayoutParams params = weekTitle.getLayoutParams();
      // The week titles and the grid both take the screen height as their width.
      params.width = height;
      weekTitle.setLayoutParams(params);
      
      params = calendarContent.getLayoutParams();
      params.width = height;
      params.height = cellHeight;
      calendarContent.setLayoutParams(params);
    }
    scheduleList.setOnItemClickListener(new PerformClickItemListener(this));
    super.onActivityCreated(savedInstanceState);
  }

  // offset of the first day of the shown month within its week
  static int firstDayOfWeekOffset(ScheduleCalendarFragment fragment)
  {
    Calendar cal = Calendar.getInstance();
    cal.set(fragment.year, fragment.month, 1);
    // Gives 0 for Sunday through 6 for Saturday, the same offset that getItemSpacing and
    // onReturnToPage compute inline.
    return cal.get(Calendar.DAY_OF_WEEK) - 1;
  }
  
  /**
   * Appends each title followed by U+3000, an ideographic space. This leaves a trailing separator
   * that showDay trims. The same buffer is returned.
   */
  private StringBuffer appendNames(StringBuffer buffer, List bookmarks)
  {
    if (!KunaiCommonUtil.isCollectionEmpty(bookmarks))
    {
      for (Bookmark bookmark : (List<Bookmark>)bookmarks)
      {
        buffer.append(bookmark.getTitle());
        buffer.append("\u3000");
      }
    }
    return buffer;
  }

  /**
   * position is a cell index, and negative values count from the end. Up or Down animates the
   * rows; null does not. If loading fails, cells and toolbar stay disabled, because only success
   * re-enables them.
   */
  private void buildCalendar(int position, SortDirection direction)
  {
    setCellsEnabled(false);
    boolean failed = false;
    try
    {
      // month events
      scheduleBeans.clear();
      scheduleBeans.addAll(holidayRepository.getMonthEvents(year, month));
    }
    catch (KunaiException e)
    {
      e.buildDialog(getActivity()).show();
      failed = true;
    }

    if (!failed)
    {
      // days of month
      int daysOfMonth = scheduleBeans.size();
      // weeks
      rowCount = daysOfMonth / 7;
      // Seven cells per row: 42 beans give 6 rows and 42 cells.
      rowLayouts = new LinearLayout[rowCount];
      cells = new ScheduleCell[rowCount * 7];

      calendarContent.removeAllViews();
      for (int i = 0; i < rowCount; i++)
      {
        rowLayouts[i] = new LinearLayout(getActivity());
        int params = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Landscape rows share cellHeight evenly, for example 496 px over 6 rows gives 82 px each;
        // portrait rows wrap their content.
        if (landscape2)
        {
          int weekPad = 0;
          if (density > 1)
          {
            weekPad = (int) Math.floor(density);
          }
          else
          {
            weekPad = cellHeight % rowCount;
          }
          params = cellHeight / rowCount;
        }
      
        // -1 is MATCH_PARENT, so each row spans the grid's width.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, params);
        rowLayouts[i].setLayoutParams(rowParams);
        // The seven cells sit side by side.
        rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
        // days of week
        for (int j = 0; j < 7; j++)
        {
          int index = (i * 7 + j);
          ScheduleCell cell = new ScheduleCell(getActivity(), null);
          // findCellIndex reads this index back from the tag.
          cell.setTag(Integer.valueOf(index));
          cell.setGravity(Gravity.CENTER);
          cell.setOnClickListener(new WeekCellClickListener(this));      
          cell.setOnTouchListener(new PageTouchListener(this));
          cells[index] = cell;
          // MATCH_PARENT with weight 1 splits the row into seven equal cells.
          LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(-1, -1, 1.0F);
          rowLayouts[i].addView(cell, cellParams);
        }
      
        calendarContent.addView(rowLayouts[i]);
      }

      // bind data to cell
      for (int i = 0; i < daysOfMonth; i++)
      {
        cells[i].bindDay(year, month, (ScheduleBean) scheduleBeans.get(i));
      }

      // Negative positions count back from the end: with 35 beans, -7 gives 28, the first cell of
      // the last row.
      if (position < 0)
      {
        position = scheduleBeans.size() + position;
      }
      ScheduleBean bean = (ScheduleBean)scheduleBeans.get(position);
      // Set from the bean's title before showDay reads it for the header.
      currentDate = androidx.core.app.h.a(bean.getTitle());
      showDay(position);
      // Up starts the rows 100 px above and slides them into place over 100 ms; fillAfter keeps
      // them at the end position. Down starts them 100 px below.
      if (direction == SortDirection.Up)
      {
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, -100F, 0.0F);
        animation.setDuration(100L);
        animation.setFillAfter(true);
        
        for (int i = 0; i < rowCount; i++)
        {
          rowLayouts[i].startAnimation(animation);
        }
      }
      else if (direction == SortDirection.Down)
      {
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 100F, 0.0F);
        animation.setDuration(100L);
        animation.setFillAfter(true);
        
        for (int i = 0; i < rowCount; i++)
        {
          rowLayouts[i].startAnimation(animation);
        }
      }
      // Runs only on success, after the grid and the selection are in place.
      setCellsEnabled(true);
    }
  }

  // marks the cells between rangeStart and rangeEnd; when finished, reports the range to the callback
  static void updateRangeSelection(ScheduleCalendarFragment fragment, boolean finished)
  {
    // Does nothing until both ends are set.
    if (fragment.rangeStart >= 0 && fragment.rangeEnd >= 0)
    {
      // Clears the single selection first, leaving today marked.
      fragment.highlightDay(-1);
      int start = fragment.rangeStart;
      int end = fragment.rangeEnd;
      // The ends are swapped so that a backward drag covers the same cells; for example 9 to 3
      // becomes 3 to 9.
      if (start > end)
      {
        int swap = end;
        end = start;
        start = swap;
      }
      for (int i = start; i <= end; i++)
      {
        fragment.cells[i].setTileState(DayCellState.NormalSelected);
        if (fragment.getItemSpacing() == i)
        {
          fragment.cells[i].setTileState(DayCellState.TodaySelected);
        }
      }
      if (finished)
      {
        // The range is reset on finish even when nothing is reported.
        fragment.rangeStart = -1;
        fragment.rangeEnd = -1;
        // Reports and pops only when the range covers at least two cells and both ends have beans;
        // a single-cell range is just cleared.
        if (end - start >= 1 && start < fragment.scheduleBeans.size() && end < fragment.scheduleBeans.size())
        {
          if (fragment.callback != null)
          {
            Bundle bundle = new Bundle();
            bundle.putLong("start_date", androidx.core.app.h.a(((ScheduleBean) fragment.scheduleBeans.get(start)).getTitle()));
            bundle.putLong("end_date", androidx.core.app.h.a(((ScheduleBean) fragment.scheduleBeans.get(end)).getTitle()));
            fragment.callback.onResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, bundle);
          }
          fragment.getFragmentManager().popBackStack();
        }
      }
    }
  }

  // index of the cell under the point offset from the given cell, or -1
  static int findCellIndex(ScheduleCalendarFragment fragment, int index, float offsetX, float offsetY)
  {
    // Converts a point given relative to cell index into grid coordinates, then hit-tests every
    // cell. The comparisons are strict, so a point exactly on an edge matches no cell and -1 is
    // returned.
    int contentLeft = fragment.calendarContent.getLeft();
    int row = index / 7;
    int rowLeft = fragment.rowLayouts[row].getLeft() + contentLeft;
    // The column offset is read from the first-row cell in the same column, since every row lays
    // out its columns identically.
    float x = fragment.cells[index % 7].getLeft() + rowLeft + offsetX;
    int contentTop = fragment.calendarContent.getTop();
    float y = fragment.rowLayouts[row].getTop() + contentTop + offsetY;
    for (ScheduleCell cell : fragment.cells)
    {
      int cellIndex = Integer.parseInt(cell.getTag().toString());
      LinearLayout rowLayout = fragment.rowLayouts[cellIndex / 7];
      int left = fragment.calendarContent.getLeft() + rowLayout.getLeft() + cell.getLeft();
      int top = fragment.calendarContent.getTop() + rowLayout.getTop() + cell.getTop();
      int right = fragment.calendarContent.getLeft() + cell.getRight();
      int bottom = fragment.calendarContent.getTop() + rowLayout.getBottom();
      if (x > left && y > top && x < right && y < bottom)
      {
        return Integer.parseInt(cell.getTag().toString());
      }
    }
    return -1;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.schedule_calendar, container, false);
  }

  /**
   * The passed list is ignored; layoutItems always builds the toolbar.
   */
  @Override
  public void populateItems(List menuItems)
  {
    setItems(layoutItems());
  }
}
