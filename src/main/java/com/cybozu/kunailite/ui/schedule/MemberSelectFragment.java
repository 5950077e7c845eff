/*
 * Lets the user pick members or facilities by walking an organization tree or by searching, then
 * returns the picks to the calling activity. The top level shows groups from an OrganizationSource
 * plus built-in group-id-2 entries; tapping one saves the current rows on historyStack and loads
 * its members, and back navigation restores the saved rows. items2 holds the rows on screen, while
 * selectedItems holds picks from every level: syncSelection copies row check marks into
 * selectedItems and refreshAdapter copies them back. Typing starts a background search whose
 * result is posted through handler and dropped if the text has changed since.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.CheckBoxDao;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.provider.OrganizationSource;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.prefs.FacilitiesUsageLogger;
import com.cybozu.kunailite.prefs.UsageLogPrefs;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fragment that displays member selection.
 */
public abstract class MemberSelectFragment extends OverflowMenuBase
    implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, Runnable {

  /** The text view for selected text */
  private TextView selectedSplitView;
  /** The selected area */
  private View selectedArea;
  /** Search item */
  private EditText searchField;
  /** Selected check box bean */
  private CheckBoxBean selectedBean;
  /** Adapter for setting data when display member selection view */
  MemberListAdapter2 adapter6;
  /** True while the list shows the currently selected members */
  boolean isSearchMode;
  /** Handler on the main thread that applies a finished search to the rows */
  private Handler handler = new RefreshHandler(this);
  /** Search string */
  private String searchText;
  /** Search thread */
  private Thread searchThread;

  /**
   * Picks carried across every level, matched to rows by group id and key, with group-id-3 entries
   * kept in front. onCreate replaces this list with the argument list when one is given, and
   * submitResult sends it back.
   */
  protected ArrayList selectedItems = new ArrayList();

  /**
   * One snapshot of items2 for each level the user has left; popHistory restores the last entry.
   */
  private ArrayList historyStack = new ArrayList();

  /**
   * Rows currently bound to adapter6; the whole list is replaced on a level change, a search or a
   * restore.
   */
  ArrayList items2 = new ArrayList();

  /**
   * Gates the group-tap usage logging in onItemClick, which resets it after one log.
   */
  private boolean isPendingSelect = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.member_selector, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Button okButton = (Button) view.findViewById(R.id.com_member_action_ok);
    okButton.setOnClickListener(this);

    Button cancelButton = (Button) view.findViewById(R.id.com_member_action_cancel);
    cancelButton.setOnClickListener(this);

    selectedArea = view.findViewById(R.id.member_selected_area);
    selectedArea.setOnClickListener(this);
    // Single select submits on the first tap, so the running summary of picks is never shown.
    if (isSingleSelect()) {
      selectedArea.setVisibility(View.GONE);
    }

    searchField = (EditText) view.findViewById(R.id.search);
    // dismissPopup supplies the string resource for the hint, and subclasses may override it.
    searchField.setHint(dismissPopup());
    searchField.addTextChangedListener(this);

    ListView listView = (ListView) view.findViewById(R.id.lv_member_list);

    listView.setOnItemClickListener(this);
    adapter6 = new MemberListAdapter2(this);
    listView.setAdapter(adapter6);

    TextView selectedOutLineTextView = (TextView) view.findViewById(R.id.member_selected_outline_display);
    selectedOutLineTextView.setText(layoutItems());
    selectedSplitView = (TextView) view.findViewById(R.id.member_selected_split);
  }

  /**
   * loadItems needs the views bound in onViewCreated. With historyStack empty it loads the top
   * level, and the summary is then drawn for any picks preselected in onCreate.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    loadItems(getActivity());
    updateSelectedText();
    super.onActivityCreated(savedInstanceState);
  }

  private void loadItems(Context context) {
    try {
      OrganizationSource organizationSource = createRepository(context);
      List result;
      // An empty history means the top level. Otherwise selectedBean, set by the last group tap,
      // names the group to expand.
      if (historyStack.isEmpty()) {
        result = organizationSource.listGroups();
        // The built-in navigation entries are placed after the groups.
        result.addAll(buildDefaultItems(context));
      } else {
        result = organizationSource.listMembers(selectedBean.getKey(), selectedBean.getValue(),
            selectedBean.getExtraA(), selectedBean.isSelectedOnce(), -1);
      }

      items2.clear();
      items2.addAll(result);
    } catch (KunaiException e) {
    } finally {
      // If the lookup throws, items2 keeps its previous rows, and the list is still refreshed
      // here.
      refreshAdapter();
    }
  }

  /**
   * Builds the fixed group-id-2 navigation entries with keys -4 to -1, the same keys that
   * onItemClick logs by. The frequent-user and frequent-group entries appear only when the DAO
   * returns rows, while the all-groups and no-group entries always appear. For example, with
   * frequent users but no frequent groups, the keys are -4, -2, -1.
   */
  protected List buildDefaultItems(Context context) throws KunaiException {
    SQLiteDatabase db = DatabaseManager.getInstance(context, AppType.BASE).acquire();
    CheckBoxDao checkBoxDao = new CheckBoxDao(db);
    ArrayList result = new ArrayList<>();

    if (((ArrayList) checkBoxDao.getFrequentUsers()).size() > 0) {

      CheckBoxBean checkBoxBean1 = new CheckBoxBean();
      checkBoxBean1.setKey("-4");
      checkBoxBean1.setValue(context.getString(R.string.frequent_user));
      checkBoxBean1.setGroupId(2);
      result.add(checkBoxBean1);
    }
    if (checkBoxDao.getFrequentGroups(R.drawable.common_organization, "").size() > 0) {

      CheckBoxBean checkBoxBean1 = new CheckBoxBean();
      checkBoxBean1.setKey("-3");
      checkBoxBean1.setValue(context.getString(R.string.frequent_group));
      checkBoxBean1.setGroupId(2);
      result.add(checkBoxBean1);
    }
    CheckBoxBean checkBoxBean1 = new CheckBoxBean();
    checkBoxBean1.setKey("-2");
    checkBoxBean1.setValue(context.getString(R.string.all_group));
    checkBoxBean1.setGroupId(2);
    result.add(checkBoxBean1);
    CheckBoxBean checkBoxBean2 = new CheckBoxBean();
    checkBoxBean2.setKey("-1");
    checkBoxBean2.setValue(context.getString(R.string.no_group_user));
    checkBoxBean2.setGroupId(2);
    result.add(checkBoxBean2);
    return result;
  }

  /**
   * Marks each row checked when findSelectedIndex finds it in selectedItems. Group-id-2 rows never
   * match, so they always end unchecked.
   */
  void refreshAdapter() {
    if (!KunaiCommonUtil.isCollectionEmpty(items2)) {
      for (CheckBoxBean item : (ArrayList<CheckBoxBean>) items2) {
        int index = findSelectedIndex(item);
        item.setChecked(index != -1);
      }
    }
    adapter6.notifyDataSetChanged();
  }

  /**
   * Skipped while the selected-items view hides the search field. Group-id-3 picks are prepended
   * and other picks appended, then the trailing comma is cut: picks A (group 1) and B (group 3)
   * give "B,A," and then "B,A".
   */
  void updateSelectedText() {
    if (searchField.getVisibility() == View.VISIBLE) {
      if (KunaiCommonUtil.isCollectionEmpty(selectedItems)) {
        selectedArea.setVisibility(View.GONE);
      } else if (!isSingleSelect()) {
        selectedArea.setVisibility(View.VISIBLE);
        TextView textView = selectedSplitView;
        StringBuffer sb = new StringBuffer();
        for (CheckBoxBean checkBoxBean : (ArrayList<CheckBoxBean>) selectedItems) {
          if (checkBoxBean.getGroupId() == 3) {
            sb.insert(0, checkBoxBean.getValue() + ",");
          } else {
            sb.append(checkBoxBean.getValue() + ",");
          }
        }
        if (sb.length() > 0)
          sb.deleteCharAt(sb.length() - 1);
        textView.setText(sb.toString());
      }
    }
  }

  /**
   * Scans from the end and returns the index of the last pick with the same group id and key, or
   * -1. A group-id-2 row never matches.
   */
  private int findSelectedIndex(CheckBoxBean checkBoxBean) {
    if (!KunaiCommonUtil.isCollectionEmpty(selectedItems)) {
      for (int i = selectedItems.size() - 1; i >= 0; i--) {
        if (checkBoxBean.getGroupId() == 2) {
          continue;
        } else if (checkBoxBean.getGroupId() == ((CheckBoxBean) selectedItems.get(i)).getGroupId()) {
          if (((CheckBoxBean) selectedItems.get(i)).getKey().equals(checkBoxBean.getKey())) {
            return i;
          }
        }
      }
    }
    return -1;
  }

  /**
   * Merges the check marks of the visible rows into selectedItems: a checked row not yet present
   * is added (group id 3 at the front, others at the end), and an unchecked row that is present is
   * removed. Picks from other levels are left alone, so this must run while items2 still holds the
   * rows the user edited.
   */
  void syncSelection() {
    if (!KunaiCommonUtil.isCollectionEmpty(items2)) {
      for (CheckBoxBean item : (ArrayList<CheckBoxBean>) items2) {
        if (item.getGroupId() == 2) {
          continue;
        }
        int index = findSelectedIndex(item);
        if (item.isChecked()) {
          if (index == -1) {
            if (item.getGroupId() == 3) {
              selectedItems.add(0, item);
            } else {
              selectedItems.add(item);
            }
          }
        } else {
          if (index != -1) {
            selectedItems.remove(index);
          }
        }
      }
    }
  }

  /**
   * Saves a new list that holds the same row objects, so later check changes on those rows are
   * kept when the level is restored.
   */
  private void pushHistory() {
    ArrayList previousItems = new ArrayList();
    if (!KunaiCommonUtil.isCollectionEmpty(items2)) {
      for (CheckBoxBean item : (ArrayList<CheckBoxBean>) items2) {
        previousItems.add(item);
      }
    }
    historyStack.add(previousItems);
  }

  @Override
  public boolean allowsBackNavigation() {
    if (!historyStack.isEmpty()) {
      isSearchMode = false;
      popHistory();
      return true;
    }
    return false;
  }

  public void popHistory() {
    // Reads the field once, so the null check and the interrupt act on the same thread.
    Thread thread = searchThread;
    if (thread != null)
      thread.interrupt();
    // A visible field means list or search rows are shown. A hidden field means the selected-items
    // view, so the field is shown again here.
    boolean isSearching = (searchField.getVisibility() == View.VISIBLE);
    if (isSearching) {
      if (!androidx.core.app.h.e(searchField.getText().toString())) {
        // Clearing the text pops this level through afterTextChanged.
        searchField.setText("");
        return;
      }
    } else {
      searchField.setVisibility(View.VISIBLE);
    }
    // Check marks on the rows being left are recorded before those rows are replaced, and the
    // summary is redrawn after the field is visible again.
    syncSelection();
    updateSelectedText();
    int historySize = historyStack.size();
    // Restores the last snapshot and drops it, so each call goes back one level.
    if (historySize > 0) {
      items2.clear();
      items2.addAll((Collection) historyStack.get(historySize - 1));
      historyStack.remove(historySize - 1);
    }
    // Re-applies selectedItems to the restored rows, whose picks may have changed at deeper
    // levels.
    refreshAdapter();
  }

  /**
   * Supplies groups, members and search results; it is called on each load and on the search
   * thread.
   */
  protected abstract OrganizationSource createRepository(Context context);

  @Override
  public void onClick(View view) {
    // getItemSpacing picks the usage log: 1 writes to UsageLogPrefs and 2 to
    // FacilitiesUsageLogger. Cancel finishes without setting a result.
    if (view.getId() == R.id.com_member_action_cancel) {
      if (getItemSpacing()==1) {
        UsageLogPrefs.getInstance().saveUsage("UsersCancelSelect", "", getActivity());
      }
      if (getItemSpacing()==2) {
        FacilitiesUsageLogger.getInstance().record("FacilitiesCancelSelect", "", getActivity());
      }
      getActivity().finish();
    } else if (view.getId() == R.id.com_member_action_ok) {
      // The OK button logs under a different name when the selected-items view is shown.
      if (isSearchMode) {
        if (getItemSpacing()==1) {
          UsageLogPrefs.getInstance().saveUsage("UsersExecuteUsers", "", getActivity());
        }
        if (getItemSpacing()==2) {
          FacilitiesUsageLogger.getInstance().record("FacilitiesExecuteFacilities", "", getActivity());
        }
      } else {
        if (getItemSpacing()==1) {
          UsageLogPrefs.getInstance().saveUsage("UsersExecuteSelect", "", getActivity());
        }
        if (getItemSpacing()==2) {
          FacilitiesUsageLogger.getInstance().record("FacilitiesExecuteSelect", "", getActivity());
        }
      }
      submitResult();
    } else if (view.getId() == R.id.member_selected_area) {
      if (getItemSpacing()==1) {
        UsageLogPrefs.getInstance().saveUsage("UsersSelectedUsers", "", getActivity());
      }
      // Shows the current picks as rows and saves the present rows so back returns to them. These
      // rows are the pick objects themselves, so unchecking one and syncing removes the pick.
      pushHistory();
      items2.clear();
      items2.addAll(selectedItems);
      refreshAdapter();
      isSearchMode = true;
      searchField.setVisibility(View.GONE);
      selectedArea.setVisibility(View.GONE);
    }
  }

  /**
   * The result carries every pick from all levels under "checkBoxBean", plus the usesMemberType
   * flag.
   */
  private void submitResult() {
    Intent intent = new Intent();
    intent.putParcelableArrayListExtra("checkBoxBean", selectedItems);
    intent.putExtra("memberType", usesMemberType());
    getActivity().setResult(Activity.RESULT_OK, intent);
    getActivity().finish();
  }

  protected boolean isSingleSelect() {
    return false;
  }

  protected boolean usesMemberType() {
    return true;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    CheckBoxBean checkBoxBean = (CheckBoxBean) items2.get(position);
    // Group-id-2 rows navigate; every other row toggles a pick.
    if (checkBoxBean.getGroupId() == 2) {
      selectedBean = checkBoxBean;
      if (isPendingSelect) {
        if (getItemSpacing()==1) {
          if (selectedBean.isSelectedOnce()) {
            UsageLogPrefs.getInstance().saveUsage("UsersMyGroup", "", getActivity());
          } else {
            switch (selectedBean.getKey()) {
              case "-4":
                UsageLogPrefs.getInstance().saveUsage("UsersRecentlyUsers", "", getActivity());
                break;
              case "-3":
                UsageLogPrefs.getInstance().saveUsage("UsersRecentlyOrganizations", "", getActivity());
                break;
              case "-2":
                UsageLogPrefs.getInstance().saveUsage("UsersSelectFromAllOrganizations", "", getActivity());
                break;
              case "-1":
                UsageLogPrefs.getInstance().saveUsage("UsersUnassignedUsers", "", getActivity());
                break;
              default:
                if (selectedBean.getIndex()==1) {
                  UsageLogPrefs.getInstance().saveUsage("UsersPriorityOrganization", "", getActivity());
                } else if (selectedBean.getIndex()==2) {
                  UsageLogPrefs.getInstance().saveUsage("UsersMembership", "", getActivity());
                }
            }
          }
        }
        if (getItemSpacing()==2) {
            if (selectedBean.getKey().equals("-1")) {
              FacilitiesUsageLogger.getInstance().record("FacilitiesUncategorized", "", getActivity());
            } else {
              FacilitiesUsageLogger.getInstance().record("FacilitiesFacilityGroup", "", getActivity());
            }
          }

        isPendingSelect = false;
      }
      // The current rows are saved and their check marks recorded before loadItems replaces them
      // with the members of selectedBean.
      pushHistory();
      syncSelection();
      loadItems(getActivity());
    } else {
      if (getItemSpacing()==1) {
        UsageLogPrefs.getInstance().saveUsage("UsersReorderUsers", "", getActivity());
      }
      else if(getItemSpacing()==2){
        FacilitiesUsageLogger.getInstance().record("FacilitiesReorderFacilities", "", getActivity());
      }
      // Single select first clears all picks and row marks, so the toggle leaves only the tapped
      // row picked, and it is returned at once.
      if (isSingleSelect()) {
        selectedItems.clear();
        for (CheckBoxBean item : (ArrayList<CheckBoxBean>) items2) {
          item.setChecked(false);
        }
      }
      ((CheckBoxBean) items2.get(position)).setChecked(!((CheckBoxBean) items2.get(position)).isChecked());
      // Records the toggle in selectedItems before the summary is redrawn.
      syncSelection();
      updateSelectedText();
      if (isSingleSelect()) {
        submitResult();
      } else {
        adapter6.notifyDataSetChanged();
      }
    }
  }

  protected abstract int layoutItems();

  protected abstract int getToolbarTitleResId();

  protected int dismissPopup() {
    return R.string.search_users_hint;
  }

  /**
   * Returns 1 here. onClick and onItemClick write to the users log for 1 and to the facilities log
   * for 2.
   */
  protected int getItemSpacing(){
    return 1;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // Saves the rows when the old text passes the same check that afterTextChanged applies to the
    // new text before it pops a level, so the two calls pair up around a search.
    if (androidx.core.app.h.e(s.toString())) {
      pushHistory();
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // A new search interrupts the previous thread and starts another on this fragment's run.
    // searchText is set before start, so the new thread reads the current query.
    if (!androidx.core.app.h.e(s.toString())) {
      Thread previous = searchThread;
      if (previous != null)
        previous.interrupt();
      searchText = s.toString();
      Thread thread = new Thread(this);
      searchThread = thread;
      thread.start();
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
    String search = s.toString();
    if (androidx.core.app.h.e(search)) {
      if (!historyStack.isEmpty()) {
        popHistory();
      }
    }
  }

  @Override
  public void run() {
    try {
      // Copies searchText once, because a later keystroke may overwrite it while the query runs.
      final String query = searchText;
      if (query != null) {
        final List result = createRepository(getActivity()).listByParent(query);
        handler.post(new Runnable() {
          @Override
          public void run() {
            // The result is applied only if the field is still shown and still holds this query,
            // so a late result from an older thread is dropped.
            if (searchField.getVisibility() == View.VISIBLE
                && query.equals(searchField.getText().toString())) {
              items2.clear();
              items2.addAll(result);
              refreshAdapter();
            }
          }
        });
      }
    } catch (KunaiException e) {
      Logger.warning(e);
    } finally {
      searchThread = null;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Picks passed in by the caller replace the empty default list; this runs before any view is
    // built.
    Bundle paramsBundle = getArguments();
    if (paramsBundle != null) {
      ArrayList list = paramsBundle.getParcelableArrayList("checkBoxBean");
      if (list != null) {
        selectedItems = paramsBundle.getParcelableArrayList("checkBoxBean");
      }
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public void populateItems(List list) {
    // Adds the title. For multi-select it also adds select-all and clear-all items, whose
    // listeners receive this fragment.
    int titleResId = getToolbarTitleResId();
    list.add(new TextItem(titleResId));

    if (!isSingleSelect()) {
      SelectAllClickListener selectAllListener = new SelectAllClickListener(this);
      IconMenuItem selectAll = new IconMenuItem(R.drawable.common_tool_check, selectAllListener,
          R.string.member_select_all);
      list.add(selectAll);
      ClearAllClickListener removeSelectedListener = new ClearAllClickListener(this);
      IconMenuItem clearAll = new IconMenuItem(R.drawable.common_tool_remove_check, removeSelectedListener,
          R.string.member_clear_all);
      list.add(clearAll);
    }
  }

  /** Checks or unchecks every non-group item, then refreshes the selection and the list. */
  static void setAllChecked(MemberSelectFragment fragment, boolean checked) {
    // Only the rows now shown change. With no rows, the summary and the list are still redrawn.
    if (!KunaiCommonUtil.isCollectionEmpty(fragment.items2)) {
      for (CheckBoxBean item : (ArrayList<CheckBoxBean>) fragment.items2) {
        if (item.getGroupId() != 2) {
          item.setChecked(checked);
        }
      }
      fragment.syncSelection();
    }
    fragment.updateSelectedText();
    fragment.adapter6.notifyDataSetChanged();
  }
}
