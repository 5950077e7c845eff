/*
 * Shows one mail folder at a time: reloadMails reads its child folders and mail summaries from
 * MailStore into folderList and mailList, and the root folders of the current account feed a
 * drop-down under the toolbar's folder header. Opening a folder pushes a MailFolderEntry onto
 * navigationStack, and back navigation pops it and restores folderId, folderName, folderType,
 * accountId and syncEnabled from the entry beneath. Delete and move modes swap the toolbar for
 * select-all and clear-all buttons, use each MailMessage's isSigned flag as its selection mark,
 * and show an OK/cancel bar until the mode is left. After opening or leaving a folder,
 * reloadMails, updateListHeader and dismissPopup run in that order so the lists, the header
 * dividers and the toolbar agree.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.h;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.database.MailStore;
import com.cybozu.kunailite.mail.model.MailEnvelope;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.model.MailSummary;
import com.cybozu.kunailite.mail.account.MailServiceProvider;
import com.cybozu.kunailite.mail.type.FolderType;
import com.cybozu.kunailite.mail.util.MailViewHelper;
import com.cybozu.kunailite.prefs.MailListUsageLogger;
import com.cybozu.kunailite.ui.schedule.OverflowMenuBase;
import com.cybozu.kunailite.ui.toolbar.DrawerToggleItem;
import com.cybozu.kunailite.ui.toolbar.FolderHeaderItem;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.ListItemWrapper;
import com.cybozu.kunailite.ui.toolbar.NotificationBadgeItem;
import com.cybozu.kunailite.ui.view.CustomTextHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class MailListFragment extends OverflowMenuBase implements DialogInterface.OnClickListener, View.OnClickListener {
  /**
   * Mail summaries of the current folder, refilled in place by reloadMails; its order is also the
   * order handed to the detail screen.
   */
  ArrayList mailList;
  /**
   * Child folders of the current folder; whether it is empty switches the list's header dividers
   * on or off.
   */
  ArrayList folderList;
  String appsModuleId;
  String accountId;
  boolean deleteMode = false;

  boolean moveMode = false;

  /**
   * True while at least one mail in mailList is selected; applyMailAction recounts it and leaving
   * a selection mode resets it.
   */
  boolean hasChecked;

  private MailEnvelope currentAccount;

  /**
   * Root folders of the current account as returned by loadFolders, with the trash folder moved
   * last; the folder adapter is pointed at this same list after each refresh.
   */
  ArrayList folderItems = new ArrayList<>();

  /**
   * Path of opened folders: the bottom entry is the initial folder from onActivityCreated, the top
   * entry describes the folder on screen, and back navigation never pops below one entry.
   */
  final Stack navigationStack = new Stack<>();

  String folderId;

  String folderName;

  /**
   * Whether the current folder is synchronised; dismissPopup keeps the not-sync toolbar button
   * only while this is true.
   */
  boolean syncEnabled;

  int folderType;

  /**
   * Holds the store's isTrashUsed result, refreshed on each reloadMails.
   */
  boolean hasSubFolders;
  private boolean notificationEnabled;
  private ArrayList accountList;
  /**
   * Wrapped accounts followed by wrapped root folders, handed to the folder header item.
   */
  private List toolbarItems = new ArrayList<>();

  MailListAdapter mailAdapter;

  private NotificationBadgeItem syncToggle;

  private IconMenuItem composeButton;

  private IconMenuItem searchButton;

  private IconMenuItem deleteButton;
  private IconMenuItem moveButton;
  boolean inTrashBox;
  FolderListAdapter2 folderAdapter;
  IconMenuItem selectAllButton;
  IconMenuItem clearAllButton;
  IconMenuItem syncOffButton;
  private IconMenuItem settingsButton;
  DrawerToggleItem drawerButton;
  private FolderHeaderItem folderHeader;
  ListView mailListView;
  PtrFrameLayout pullRefreshLayout;
  LinearLayout actionLayout;
  Button okButton;
  private Button cancelButton;
  FolderDialogFragment mailDialog;
  /**
   * True when the server product compares as at least version 9.1.0; startSearch then leaves the
   * account id out of its request.
   */
  boolean isNewVersion;

  /**
   * Enters the selection mode for deleting; the adapter is notified so rows redraw for the new
   * mode, and the toolbar holds only select-all and clear-all until exitDeleteMode restores the
   * full set.
   */
  void startDeleteMode() {
    this.deleteMode = true;
    this.okButton.setText(R.string.ok);
    this.mailAdapter.notifyDataSetChanged();
    // The OK/cancel bar appears only in a selection mode.
    this.actionLayout.setVisibility(View.VISIBLE);
    List list = getItems();
    list.clear();
    list.add(this.selectAllButton);
    list.add(this.clearAllButton);
    refreshMenu();
  }

  /**
   * Same steps as startDeleteMode, differing only in the mode flag and the OK button's label.
   */
  void startMoveMode() {
    this.moveMode = true;
    this.okButton.setText(R.string.mail_move_to);
    this.mailAdapter.notifyDataSetChanged();
    this.actionLayout.setVisibility(View.VISIBLE);
    List list = getItems();
    list.clear();
    list.add(this.selectAllButton);
    list.add(this.clearAllButton);
    refreshMenu();
  }

  /**
   * Selects every mail except those that applyMailAction skips because their transfer task carries
   * a status.
   */
  void selectAllMails() {
    for (MailMessage mail : (ArrayList<MailMessage>) this.mailList) {
      applyMailAction(mail, 2);
    }
  }

  void clearAllMails() {
    for (MailMessage mail : (ArrayList<MailMessage>) this.mailList) {
      applyMailAction(mail, 3);
    }
  }

  /**
   * Hands a fresh list of the selected mails to a new folder dialog, linked to this fragment as
   * target under request code 1.
   */
  void showMoveDialog() {
    this.mailDialog = new FolderDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("chosenMailList", getSelectedMails());
    this.mailDialog.setTargetFragment(this, 1);
    this.mailDialog.setArguments(bundle);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    this.mailDialog.show(transaction, null);
  }

  /**
   * Leaves delete mode: the full toolbar returns and the mails are read again from the store,
   * replacing the objects whose selection flags were set, before the action bar hides.
   */
  final void exitDeleteMode() {
    this.deleteMode = false;
    this.hasChecked = false;
    updateToolbar();
    reloadMails();
    this.mailAdapter.notifyDataSetChanged();
    this.actionLayout.setVisibility(View.GONE);
  }

  /**
   * Mirror of exitDeleteMode for move mode.
   */
  final void exitMoveMode() {
    this.moveMode = false;
    this.hasChecked = false;
    updateToolbar();
    reloadMails();
    this.mailAdapter.notifyDataSetChanged();
    this.actionLayout.setVisibility(View.GONE);
  }

  /**
   * Rereads everything shown for folderId; both lists are cleared and refilled in place, so any
   * holder of these list references sees the new content. On a KunaiException a dialog appears and
   * steps not yet reached keep their earlier values, so a list may be left empty.
   */
  final void reloadMails() {
    try {
      MailStore mailStore = new MailStore(getActivity());
      this.folderList.clear();
      ArrayList<MailSummary> arrayList1 = mailStore.getChildFolders(this.folderId);
      if (!KunaiCommonUtil.isCollectionEmpty(arrayList1)) {
        this.folderList.addAll(arrayList1);
      }
      this.mailList.clear();
      List<MailMessage> message = mailStore.getMailSummaries(this.folderId);
      if (!KunaiCommonUtil.isCollectionEmpty(message)) {
        this.mailList.addAll(message);
      }

      this.syncEnabled = !mailStore.isFolderNotInSync(this.folderId);
      this.hasSubFolders = mailStore.isTrashUsed();

      // Depends only on folderType, which openFolder and back navigation set before calling this.
      this.inTrashBox = (FolderType.TRASH.getCode() == this.folderType);
    }
    catch (KunaiException e) {
      e.buildDialog(getActivity()).show();
    }
  }

  /**
   * Collects the selected mails in list order; an empty result means nothing is selected.
   */
  final ArrayList getSelectedMails() {
    ArrayList<MailMessage> selectedLists = new ArrayList<>();

    for (MailMessage mail : (ArrayList<MailMessage>) this.mailList) {
      if (mail.isSigned()) {
        selectedLists.add(mail);
      }
    }

    return selectedLists;
  }

  /**
   * Rebuilds the regular toolbar in fixed order: drawer, folder header, notification badge,
   * compose, search, delete, move, not-sync and settings.
   */
  private void updateToolbar() {
    List list = getItems();
    list.clear();

    list.add(this.drawerButton);
    list.add(this.folderHeader);
    list.add(this.syncToggle);
    list.add(this.composeButton);
    list.add(this.searchButton);
    list.add(this.deleteButton);
    list.add(this.moveButton);
    list.add(this.syncOffButton);
    list.add(this.settingsButton);

    refreshMenu();
  }

  /**
   * Snapshots the current folder: subtitle holds folderId, checked holds syncEnabled, title holds
   * folderName, position holds folderType and label holds accountId; allowsBackNavigation reads
   * them back in the same mapping.
   */
  final MailFolderEntry createFolderEntry() {
    MailFolderEntry state = new MailFolderEntry(this, null);
    state.subtitle = this.folderId;
    state.checked = this.syncEnabled;
    state.title = this.folderName;
    state.setPosition(this.folderType);
    state.setLabel(this.accountId);
    return state;
  }

  /**
   * Sets the flag through setRead on every account whose getFolder value equals accountId and
   * clears it on all others, e.g. accounts A and B with accountId B leave only B flagged.
   */
  final void updateAccountSelection() {
    for (MailEnvelope account : (ArrayList<MailEnvelope>) this.accountList) {
      if (account.getFolder().equals(this.accountId)) {
        account.setRead(true); continue;
      }
      account.setRead(false);
    }
  }

  /**
   * Dividers are shown only when the current folder has child folders.
   */
  final void updateListHeader() {
    if (KunaiCommonUtil.isCollectionEmpty(this.folderList)) {
      this.mailListView.setHeaderDividersEnabled(false);
    } else {
      this.mailListView.setHeaderDividersEnabled(true);
    }
    this.mailAdapter.notifyDataSetChanged();
  }

  /**
   * Like getSelectedMails, but returns each selected mail's getAddress value, in list order.
   */
  ArrayList getSelectedMailIds() {
    ArrayList list = new ArrayList<>();
    for (MailMessage mail : (ArrayList<MailMessage>) this.mailList) {
      if (mail.isSigned()) {
        list.add(mail.getAddress());
      }
    }
    return list;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The mails are read again (one opened from the list may have been moved or deleted) and the
    // regular menu is rebuilt only outside delete and move modes, so the selection toolbar stays.
    if (!this.deleteMode && !this.moveMode) {
      onReturnToPage();
    }
  }

  /**
   * Handles back in three ways: leaving delete mode, leaving move mode, or popping one folder and
   * restoring the entry beneath; it returns false only when the stack holds just the root entry.
   * E.g. with stack A, B, C a first back shows B, a second shows A, and a third returns false.
   */
  @Override
  public boolean allowsBackNavigation() {
    boolean isBack = true;

    if (this.deleteMode) {
      exitDeleteMode();
      return true;
    }
    if (this.moveMode) {
      exitMoveMode();
      return true;
    }
    if (this.navigationStack.size() == 1) {
      isBack = false;
    } else {
      this.navigationStack.pop();
      MailFolderEntry prevState = (MailFolderEntry) this.navigationStack.peek();
      this.folderId = prevState.subtitle;
      this.syncEnabled = prevState.checked;
      this.folderType = prevState.getPosition();

      this.accountId = prevState.getLabel();

      // The title is rebuilt through MailViewHelper from the stored title and folder type.
      MailSummary mailSummary = new MailSummary();
      mailSummary.setFolderType(this.folderType);
      mailSummary.setTitle(prevState.title);
      this.folderName = MailViewHelper.getBoxTitle(getActivity(), mailSummary);

      // The restored entry may belong to another account, so the account flags and root folders
      // are refreshed for its accountId before the mails are read.
      updateAccountSelection();
      ArrayList<MailSummary> sumarys = loadFolders(this.accountId);
      this.folderItems.clear();
      if (!KunaiCommonUtil.isCollectionEmpty(sumarys)) {
        this.folderItems.addAll(sumarys);
      }
      this.folderAdapter.setFolderList(this.folderItems);
      this.folderAdapter.notifyDataSetChanged();

      reloadMails();
      updateListHeader();
      dismissPopup();
    }

    return isBack;
  }

  /**
   * Reloads the current folder; the toolbar is rebuilt only outside selection modes, since
   * dismissPopup would replace select-all and clear-all with the regular set.
   */
  @Override
  public void onReturnToPage() {
    reloadMails();
    updateListHeader();
    if (!this.deleteMode && !this.moveMode) {
      dismissPopup();
    }
  }

  /**
   * Brings the toolbar in line with the current folder: header title, regular items, the not-sync
   * button, the enabled state of delete and move, and the notification badge.
   */
  public void dismissPopup() {
    setItemText(this.folderHeader, this.folderName);
    updateToolbar();
    List items = getItems();

    // If the button is missing while the folder syncs, it is appended and swapped one place up,
    // landing just before the last entry: a, b, c becomes a, b, X, c. If the folder does not sync,
    // the button is removed.
    if (this.syncEnabled && !items.contains(this.syncOffButton)) {
      this.syncOffButton.setDisplayMode(9);
      items.add(this.syncOffButton);
      if (items.size() >= 2) {
        Collections.swap(items, items.size() - 1, items.size() - 2);
      }
    }
    else if (!this.syncEnabled && items.contains(this.syncOffButton)) {
      items.remove(this.syncOffButton);
    }

    // Delete and move are enabled only when the folder holds at least one mail.
    boolean visibility = !(this.mailList == null || this.mailList.isEmpty());
    this.deleteButton.setEnabled(visibility);
    this.moveButton.setEnabled(visibility);

    // The badge count is fetched only when the notification resource exists and the module is
    // enabled for appsModuleId; if the store throws, the count stays 0 and notificationEnabled
    // keeps whatever value it had reached.
    int localCount = 0;
    NotificationBadgeItem notification = this.syncToggle;
    try {
      RecordSyncRepository logRepo = new RecordSyncRepository(getActivity(), AppType.MAIL);

      boolean displayAble = logRepo.existsResource(R.string.app_notification);
      ModuleMenuStore mms = new ModuleMenuStore(getActivity());
      boolean openAble = mms.isEnabledFor(this.appsModuleId);
      this.notificationEnabled = (displayAble && openAble);
      if (this.notificationEnabled) {
        localCount = logRepo.getCount(this.appsModuleId);
      }
    } catch (KunaiException e) {}

    notification.setBadgeText(KunaiCommonUtil.formatBadgeCount(localCount));

    this.syncToggle.setEnabled(this.notificationEnabled);

    refreshMenu();
  }

  /**
   * Runs a MailServiceProvider task whose start listener is a ListRefreshCallback bound to this
   * fragment.
   */
  public void startMailSync() {
    h.d("KUNAI_MAIL_INFO", "MAIL_ACCOUNT_READY_FOR_UPDATE", this.accountId, getActivity());
    MailServiceProvider syncTask = new MailServiceProvider(getActivity());
    syncTask.setStartListener(new ListRefreshCallback(this));
    syncTask.execute();
  }

  /**
   * Only the negative button (-2, DialogInterface.BUTTON_NEGATIVE) is handled, by cancelling the
   * dialog; other buttons do nothing here.
   */
  @Override
  public void onClick(DialogInterface arg0, int arg1) {
    if (arg1 == -2) {
      arg0.cancel();
    }
  }

  @Override
  public void onClick(View view) {
    // Dispatches on the clicked view's id; the tag carries the row's model object.
    Object tag = view.getTag();

    // The folder's left image flips that folder's sync setting, taking isRead as its current
    // value.
    if (view.getId() == R.id.mail_folder_leftimage) {
      MailSummary boxSummary = (MailSummary) tag;
      setFolderNotification(boxSummary.getUid(), !boxSummary.isRead());
      updateListHeader();
    }
    else if (R.id.sync_btn == view.getId()) {
      MailListUsageLogger.getInstance().record("MailListFolderSync", "", getActivity());

      syncMails(true);
    }
    else if (R.id.mail_mail_list_item == view.getId()) {
      if (tag instanceof MailMessage)
      {
        // In a selection mode a tap toggles the mail; otherwise the detail screen opens.
        if (this.deleteMode || this.moveMode) {
          MailMessage mail = (MailMessage) tag;
          applyMailAction(mail, 1);
        }
        else {
          MailMessage mail = (MailMessage) tag;
          int mailCount = this.mailList.size();
          // The detail screen gets the tapped mail's address plus every listed mail's address in
          // display order: for mails m1, m2, m3 with m2 tapped, masterId is m2's address and
          // mailIdList holds all three.
          ArrayList<String> mailIdList = new ArrayList<>();
          for (int i = 0; i < mailCount; i++) {
            mailIdList.add(((MailMessage) this.mailList.get(i)).getAddress());
          }
          Bundle mailId = new Bundle();
          mailId.putString("masterId", mail.getAddress());
          mailId.putStringArrayList("mailIdList", mailIdList);

          // This fragment is hidden rather than removed, and the transaction goes on the back
          // stack, so popping it shows the list again.
          FragmentTransaction transaction = getFragmentManager().beginTransaction();
          transaction.addToBackStack(null);
          transaction.hide(this);
          transaction.add(R.id.container, MailDetailFragment.newInstance(mailId));
          transaction.commit();
        }
      }
    }
    else if (R.id.mail_folder_list_item == view.getId()) {
      if (tag instanceof MailSummary) {
        MailSummary mailSummary = (MailSummary) tag;
        // Folder rows do nothing during a selection mode; navigating would clear mailList and its
        // selection.
        if (!this.deleteMode && !this.moveMode)
          openFolder(mailSummary);
      }
    }
  }

  /**
   * Builds the list screen for the given module, read back in onCreate.
   */
  public static MailListFragment newInstance(String moduleId) {
    MailListFragment fragment = new MailListFragment();
    Bundle args = new Bundle();
    args.putString("apps_module_id", moduleId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // appsModuleId is read later by dismissPopup for the badge count and the module check.
    Bundle extras = getArguments();
    if (extras != null) {
      this.appsModuleId = extras.getString("apps_module_id");
    }
  }

  /**
   * Opens MailSearchActivity restricted to the current folder with targetType as the default
   * target, which the user cannot change; the account id is added only when isNewVersion is false.
   */
  void startSearch(int targetType) {
    Intent intent = new Intent(getActivity(), MailSearchActivity.class);
    Bundle bundle = new Bundle();
    if (!this.isNewVersion) {
      bundle.putString("MAIL_SEARCH_ACCOUNT_ID", this.accountId);
    }
    bundle.putBoolean("MAIL_SEARCH_TARGET_SELECTABLE", false);
    bundle.putString("MAIL_SEARCH_THIS_FOLDER_ID", this.folderId);
    bundle.putInt("MAIL_SEARCH_TARGET_DEFAULT_TYPE", targetType);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View x = inflater.inflate(R.layout.mail_mail_list, container, false);

    return x;
  }

  /**
   * Builds the toolbar items, decides isNewVersion, resolves the current account and its root
   * folders, opens the first root folder as the stack root, and wires the mail list, the
   * pull-to-refresh header and the OK/cancel buttons. The views it uses were looked up in
   * onViewCreated, which runs first.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    super.onActivityCreated(savedInstanceState);
    this.drawerButton = createDrawerItem(R.drawable.ic_drawer, (View.OnClickListener) getActivity());
    this.folderHeader = new FolderHeaderItem(" ", this.toolbarItems, null);
    this.folderHeader.setLayoutType(6);

    this.syncToggle = new NotificationBadgeItem(new NotificationClickListener(this), KunaiCommonUtil.formatBadgeCount(0));
    this.syncToggle.setDisplayMode(8);
    this.composeButton = new IconMenuItem(R.drawable.common_tool_add, new AddMailClickListener(this), R.string.message_mail_compose);

    this.composeButton.setDisplayMode(8);
    this.searchButton = new IconMenuItem(R.drawable.common_tool_search, new SearchClickListener(this), R.string.message_mail_search);

    this.searchButton.setDisplayMode(8);
    this.deleteButton = new IconMenuItem(R.drawable.common_tool_trash, new BatchDeleteClickListener(this), R.string.mail_menu_delete);

    this.moveButton = new IconMenuItem(R.drawable.mail_tool_move, new MailFolderClickListener(this), R.string.mail_menu_move);

    this.deleteButton.setDisplayMode(8);
    this.moveButton.setDisplayMode(8);
    this.syncOffButton = new IconMenuItem(R.drawable.common_menu_sync_off, new MailFolderNotSyncClickListener(this), R.string.not_sync_this_folder);

    this.syncOffButton.setDisplayMode(9);
    this.settingsButton = new IconMenuItem(R.drawable.common_tool_setting, new MailSettingClickListener(this), R.string.settings);

    this.settingsButton.setDisplayMode(9);
    this.selectAllButton = new IconMenuItem(R.drawable.common_tool_check, new FolderListClickListener(this), R.string.mail_select_all);

    this.selectAllButton.setDisplayMode(8);
    this.clearAllButton = new IconMenuItem(R.drawable.common_tool_remove_check, new RefreshClickListener2(this), R.string.mail_clear_all);

    this.clearAllButton.setDisplayMode(8);
    // Every toolbar item must exist before this call, because updateToolbar adds them all.
    updateToolbar();
    int comparison = 0;
    String product = h.b("kunai_system_setting", "product", "", getActivity());
    String version = h.b("kunai_system_setting", "version", "", getActivity());

    // Compares the server version of the "Office" product with 9.1.0
    if ("Office".equals(product)) {
      // Dots are removed and the digits compared as integers: 9.2.0 gives 920 above 910, so 2;
      // 9.1.0 gives 1; 8.5.1 gives 851, so 0; a non-numeric version gives -1. Any other product
      // stays at 0, so isNewVersion is false.
      version = version.replace(".", "");
      String TARGET_VERSION = "9.1.0".replace(".", "");

      try {
        int intVersion = Integer.parseInt(version);
        int intTarget = Integer.parseInt(TARGET_VERSION);
        comparison = (intVersion > intTarget) ? 2 : ((intVersion < intTarget) ? 0 : 1);
      } catch (NumberFormatException e) {
        Logger.warning(e);
        comparison = -1;
      }
    } else {
      comparison = 0;
    }
    this.isNewVersion = (comparison >= 1);
    String accountId = h.b("KUNAI_MAIL_INFO", "CURRENT_MAIL_ACCOUNT", "", getActivity());

    try {
      if (h.e(accountId)) {
        this.currentAccount = (new MailStore(getActivity())).getDefaultAccount();
      } else {
        this.currentAccount = (new MailStore(getActivity())).getAccount(accountId);

        // A stored id that matches no account also falls back to the default account.
        if (this.currentAccount == null)
          this.currentAccount = (new MailStore(getActivity())).getDefaultAccount();
      }
      // The resolved account's getFolder value replaces the id read earlier.
      accountId = this.currentAccount.getFolder();
    }
    catch (KunaiException e) {
      e.buildDialog(getActivity()).show();
    }
    h.d("KUNAI_MAIL_INFO", "CURRENT_MAIL_ACCOUNT", accountId, getActivity());
    this.accountId = accountId;

    // A failure reading the accounts leaves accountList null, and the null check below then adds
    // no account rows.
    ArrayList<MailEnvelope> envelopes = null;
    MailStore mailStore = new MailStore(getActivity());
    try {
      envelopes = mailStore.getAccounts();
    }
    catch (KunaiException e) {}

    this.accountList = envelopes;
    updateAccountSelection();

    // Accounts come first in toolbarItems, then the root folders, each wrapped for the header's
    // list.
    this.folderItems = loadFolders(this.accountId);
    if (this.accountList != null) {
      for (MailEnvelope mailAccount : (ArrayList<MailEnvelope>) this.accountList) {
        this.toolbarItems.add(new ListItemWrapper(mailAccount));
      }
    }
    if (this.folderItems != null) {
      for (MailSummary folder : (ArrayList<MailSummary>) this.folderItems) {
        this.toolbarItems.add(new ListItemWrapper(folder));
      }
    }

    // The first root folder opens initially; loadFolders puts trash last, so trash is chosen only
    // when it is the only folder.
    this.folderId = ((MailSummary) this.folderItems.get(0)).getUid();

    this.folderName = MailViewHelper.getBoxTitle(getActivity(), (MailSummary) this.folderItems.get(0));
    this.syncEnabled = ((MailSummary) this.folderItems.get(0)).isRead();
    this.folderType = ((MailSummary) this.folderItems.get(0)).getFolderType();

    // This entry is the stack root that allowsBackNavigation never pops.
    MailFolderEntry state = createFolderEntry();
    this.navigationStack.add(state);

    this.folderAdapter = new FolderListAdapter2(this, this.accountList, this.folderItems, new FolderClickListener(this));

    // The lists exist and the adapter is attached before the first reloadMails fills them.
    this.mailList = new ArrayList<>();
    this.folderList = new ArrayList<>();
    this.mailAdapter = new MailListAdapter(this, null);
    this.mailListView.setAdapter(this.mailAdapter);

    this.mailAdapter.notifyDataSetChanged();
    reloadMails();
    updateListHeader();

    this.folderHeader.setAdapter(this.folderAdapter);

    dismissPopup();

    CustomTextHeader customTextHeader = new CustomTextHeader(getActivity(), null);

    customTextHeader.setPadding(0, KunaiCommonUtil.dpToPx(getActivity(), 20), 0, KunaiCommonUtil.dpToPx(getActivity(), 20));

    customTextHeader.setSyncInfo(String.format(getString(R.string.syncing), new Object[] {
            getString(R.string.module_mail)
          }));

    // The refresh header takes 500 ms to close and stays visible while a refresh runs.
    this.pullRefreshLayout.setDurationToCloseHeader(500);
    this.pullRefreshLayout.setKeepHeaderWhenRefresh(true);
    this.pullRefreshLayout.setHeaderView((View) customTextHeader);
    this.pullRefreshLayout.addPtrUIHandler((PtrUIHandler) customTextHeader);
    this.pullRefreshLayout.setPtrHandler(new PullRefreshHandler(this));

    this.actionLayout.setVisibility(View.GONE);
    this.okButton.setEnabled(true);
    this.okButton.setOnClickListener(new DeleteClickListener2(this));
    this.cancelButton.setOnClickListener(new ActionClickListener(this));
  }

  /**
   * Stores the sync setting for folderId and mirrors it into syncEnabled and the top stack entry,
   * so coming back to this folder restores the new value. The root folders are then reloaded,
   * since each carries its own sync flag.
   */
  public void syncMails(boolean markAsRead) {
    try {
      MailStore mailStore = new MailStore(getActivity().getApplicationContext());
      mailStore.updateFolderSync(this.folderId, markAsRead);
      this.syncEnabled = markAsRead;
      MailFolderEntry folderListState = (MailFolderEntry) this.navigationStack.peek();
      folderListState.checked = this.syncEnabled;
      ArrayList folderList = loadFolders(this.accountId);
      this.folderItems.clear();
      if (!KunaiCommonUtil.isCollectionEmpty(folderList)) {
        this.folderItems.addAll(folderList);
      }
      this.folderAdapter.setFolderList(this.folderItems);
      this.folderAdapter.notifyDataSetChanged();

      updateListHeader();

      dismissPopup();
    }
    catch (KunaiException e) {
      e.buildDialog(getActivity().getApplicationContext()).show();
    }
  }

  /**
   * Only RESULT_OK (-1) counts: move mode is left and the folder reloaded; any other result leaves
   * the list as it is.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (resultCode == -1) {
      if (this.moveMode) {
        exitMoveMode();
      }

      reloadMails();
      this.mailAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    this.actionLayout = (LinearLayout) view.findViewById(R.id.mail_list_deletelayout);
    this.okButton = (Button) view.findViewById(R.id.mail_list_delete_ok);
    this.cancelButton = (Button) view.findViewById(R.id.mail_list_delete_cancel);
    this.mailListView = (ListView) view.findViewById(R.id.mail_list);
    this.pullRefreshLayout = (PtrFrameLayout) getView().findViewById(R.id.store_house_ptr_frame);
  }

  /**
   * Switches to the tapped folder, which may belong to another account since accountId comes from
   * its getAddress value, and pushes its entry so back navigation returns to the previous folder.
   */
  void openFolder(MailSummary mailSummary) {
    this.folderName = MailViewHelper.getBoxTitle(getActivity(), mailSummary);
    this.folderId = mailSummary.getUid();
    this.syncEnabled = mailSummary.isRead();
    this.accountId = mailSummary.getAddress();
    this.folderType = mailSummary.getFolderType();

    MailFolderEntry folderState = createFolderEntry();
    this.navigationStack.add(folderState);

    reloadMails();
    updateListHeader();

    dismissPopup();
  }

  /**
   * Saves the sync setting of the folder with the given id, rereads the current folder's children
   * into folderList, and redraws the folder adapter with folderItems.
   */
  public void setFolderNotification(String folderId, boolean isListed) {
    try {
      MailStore mailStore = new MailStore(getActivity().getApplicationContext());
      mailStore.updateFolderSync(folderId, isListed);
      this.folderList.clear();
      ArrayList<MailSummary> arrayList1 = mailStore.getChildFolders(this.folderId);
      if (!KunaiCommonUtil.isCollectionEmpty(arrayList1)) {
        this.folderList.addAll(arrayList1);
      }
      this.folderAdapter.setFolderList(this.folderItems);
      this.folderAdapter.notifyDataSetChanged();
    } catch (KunaiException e) {
      e.buildDialog(getActivity().getApplicationContext()).show();
    }
  }

  // actionType: 1 toggles the selection, 2 selects, 3 deselects
  private void applyMailAction(MailMessage mail, int actionType) {
    // A mail whose transfer task exists and has a status cannot change selection; for others the
    // flag changes and hasChecked is recounted over the whole list. E.g. three mails with one
    // selected: toggling a second gives a count of 2 and true; clearing both gives 0 and false.
    TransferTask task = mail.getContent();
    if (task == null || task.getStatus() == null) {
      if (actionType == 1) {
        mail.setSigned(!mail.isSigned());
      } else if (actionType == 2) {
        mail.setSigned(true);
      } else if (actionType == 3) {
        mail.setSigned(false);
      }
      this.mailAdapter.notifyDataSetChanged();

      int count = 0;
      for (MailMessage m : (ArrayList<MailMessage>) this.mailList) {
        if (m.isSigned()) {
          count++;
        }
      }
      this.hasChecked = (count != 0);
    }
  }

  // The trash folder is moved to the end of the list.
  ArrayList loadFolders(String accountId) {
    // Special box ids are recorded before reordering, and only the first trash folder found is
    // moved: inbox, trash, sent becomes inbox, sent, trash. A KunaiException yields null instead
    // of a list.
    MailStore mailStore = new MailStore(getActivity());
    try {
      ArrayList<MailSummary> folderList = mailStore.getVisibleRootFolders(accountId);
      if (!KunaiCommonUtil.isCollectionEmpty(folderList)) {
        saveSpecialBoxIds(folderList);
        for (int i = 0; i < folderList.size(); i++) {
          if (((MailSummary) folderList.get(i)).getFolderType() == FolderType.TRASH.getCode()) {
            MailSummary mailSummaryTmp = folderList.get(i);
            folderList.remove(i);
            folderList.add(mailSummaryTmp);

            return folderList;
          }
        }
        return folderList;
      }
      return folderList;
    }
    catch (KunaiException e) {
      return null;
    }
  }

  /**
   * Each folder of type inbox, sent, draft or trash has its uid passed to h.d under the key for
   * its type; folders of other types are skipped.
   */
  private void saveSpecialBoxIds(ArrayList folderList) {
    for (MailSummary mailSummary : (ArrayList<MailSummary>) folderList) {
      if (mailSummary.getFolderType() == FolderType.InBOX.getCode()) {
        h.d("KUNAI_MAIL_INFO", "CURRENT_MAIL_RECEIVE_BOX_ID", mailSummary.getUid(), getActivity()); continue;
      }
      if (mailSummary.getFolderType() == FolderType.SENT.getCode()) {
        h.d("KUNAI_MAIL_INFO", "CURRENT_MAIL_SENT_BOX_ID", mailSummary.getUid(), getActivity()); continue;
      }
      if (mailSummary.getFolderType() == FolderType.DRAFT.getCode()) {
        h.d("KUNAI_MAIL_INFO", "CURRENT_MAIL_DRAFT_BOX_ID", mailSummary.getUid(), getActivity()); continue;
      }
      if (mailSummary.getFolderType() == FolderType.TRASH.getCode()) {
        h.d("KUNAI_MAIL_INFO", "CURRENT_MAIL_TARSH_BOX_ID", mailSummary
            .getUid(), getActivity());
      }
    }
  }

  @Override
  public void populateItems(List paramList) {}
}
