/*
 * Shows the comments on one message, twenty per page, and lets the user add, delete, sort and page
 * through them, and download or open their attachments. onCreate reads the arguments,
 * onViewCreated binds the views, and onActivityCreated decides whether comments may be added,
 * seeds allComments from a passed message and installs the adapter. When the fragment is added,
 * onResume reloads follow ids, starts a FollowLoadTask and registers a broadcast receiver that
 * onPause removes. fetchPage fills pagedComments from allComments or the MessageStore, and
 * onCommentsLoaded then queues attachment downloads and rebuilds the toolbar and list.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.common.bean.AutoDownloader;
import com.cybozu.kunailite.common.bean.BitmapCache;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.DataMode;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.task.DownloadManager;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.FileChooser;
import com.cybozu.kunailite.mail.util.MailViewHelper;
import com.cybozu.kunailite.message.bean.AttachmentInfo;
import com.cybozu.kunailite.message.bean.MessageInfo;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;
import com.cybozu.kunailite.message.store.MessageStore;
import com.cybozu.kunailite.prefs.MessageDetailUsageLogger;
import com.cybozu.kunailite.ui.schedule.BaseSubmitFragment;
import com.cybozu.kunailite.ui.schedule.CommentsDialogFragment;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the listener both for clicks on row views and for the yes/no delete dialog, so the two
 * onClick overloads are told apart by their argument types.
 */
public class MessageFollowFragment extends BaseSubmitFragment implements View.OnClickListener, DialogInterface.OnClickListener
{
	String masterId;
	ExpandableListView followList;
	private LinearLayout errorLayout;
	private TextView errorText;
	private FollowListAdapter adapter3;
	/**
	 * One-based page index; onActivityCreated, resetPageIfOutOfRange and a cancelled or empty
	 * result from onActivityResult set it back to 1.
	 */
	int pageNumber;
	int totalPages;
	/**
	 * Rows of the current page; when fetchPage takes it as a subList view, sorting it in place
	 * also reorders that range inside allComments.
	 */
	List pagedComments;
	boolean isRead;
	String selectedCommentId;
	private InputMethodManager inputMethodManager;
//回复自定义签名
	private String signature;
	/**
	 * When true and canFollow is false, onActivityCreated opens the comment panel right away.
	 */
	boolean addFollowFromDetail;
	boolean needReload;
	/**
	 * Set from KunaiCommonUtil.containsInEither over idList, errorIdList and masterId; while true
	 * the add-comment button is disabled and the panel is not opened on start.
	 */
	boolean canFollow;
	/**
	 * Follow count taken from the passed message; resetPageIfOutOfRange compares the page offset
	 * against it.
	 */
	int totalCount;
	private boolean needConfirm;
	private boolean isSnapshot;
	private MessageDetailData message;
	/** 是否有关联mail对象 */
	boolean hasMessage;
	MessageSummaryWrapper newComment;
	FollowLoadTask loadTask;

	/**
	 * Child fragment holding the comment input and its attachments; null while closed, and
	 * buildMenuItems adds the full toolbar only in that state.
	 */
	CommentsDialogFragment attachMenu;
	
	/**
	 * Every comment fetched so far, in page order; fetchPage serves later pages from here and
	 * appends what it loads from the store.
	 */
	List allComments;

	boolean sortDescending = false;

	// Cache or Realtime
	DataMode dataMode;
	
	AutoDownloader attachmentLoader;

	private com.cybozu.kunailite.common.bean.ExternalFileItem selectedAttachment;
	/**
	 * Bitmap cache for list images, cleared when the view is destroyed or the orientation changes.
	 */
	BitmapCache attachments = new BitmapCache();

	List followIdList;
	
	BroadcastReceiver fileReceiver = new MessageReceiver(this);
	FileChooser fileChooser = null;
	/**
	 * Counter written into each attachment's path by sendComment; it keeps growing across sends
	 * made by the same fragment instance.
	 */
	int nextNumber = 0;

	LocalBroadcastManager localBroadcastManager;

	/**
	 * Switches the toolbar to panel mode and creates a fresh comment panel with attach, send and
	 * cancel buttons; the caller must attach attachMenu itself, as onActivityCreated does.
	 */
	final void layoutItems()
	{
		List items = getItems();
		// Counting down keeps the indices still to visit from shifting as items are removed, and i
		// > 0 keeps index 0, where buildMenuItems puts the page title.
		for (int i = items.size() - 1; i > 0; i--)
		{
			items.remove(i);
		}
		
		refreshMenu();
		// A signature such as "Thanks" becomes "\n\n--\nThanks"; when h.e(signature) returns true,
		// null is passed instead.
		String contentSignature = androidx.core.app.h.e(signature) ? null : new StringBuilder("\n\n--\n").append(signature).toString();
		attachMenu = CommentsDialogFragment.newInstance(new int[] { R.string.browser_tab_menu_attach, R.string.browser_tab_menu_send, R.string.browser_tab_menu_cancel }, 1, contentSignature);
		attachMenu.setCallback(new CommentPanelItemListener(this));
		
	}

	/**
	 * Closes the comment panel if it is open: removes the child fragment, clears attachMenu and
	 * rebuilds the full toolbar, then returns true; with no panel it returns false.
	 * allowsBackNavigation returns this result.
	 */
	public boolean getItemSpacing()
	{
		if (attachMenu != null)
		{
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.remove(attachMenu);
			// commitAllowingStateLoss lets the removal go through even after the activity has
			// saved its state.
			transaction.commitAllowingStateLoss();
			attachMenu = null;
			buildMenuItems();
			return true;
		}
		return false;
	}

	@Override
	public void populateItems(List items)
	{
	}

	/**
	 * Rebuilds the toolbar from the paging and mode fields. The title always comes first; the add,
	 * sort, mode and paging items are added only while no comment panel is open.
	 */
	final void buildMenuItems()
	{
		List result = new ArrayList();
		// For example, page 2 of 5 fills the ms_title_comment_list format with 2 and 5.
		TextItem textItem = new TextItem(String.format(getString(R.string.ms_title_comment_list), pageNumber, totalPages));
		result.add(textItem);
		if (attachMenu == null)
		{
			CommentAddClickListener listener = new CommentAddClickListener(this);
			//新增回复按钮
			MenuEntry menuItem = new IconMenuItem(R.drawable.common_tool_add_comment, listener, R.string.ms_detail_comments);
			// Adding is allowed only when the message is not a snapshot, needs no confirmation and
			// canFollow is false.
			menuItem.setEnabled(!isSnapshot && !needConfirm && !canFollow);
			menuItem.setDisplayMode(8);
			result.add(menuItem);
			MenuEntry sortMenuItem = createDivider(0);
			// The item shows the icon of the order a tap switches to, so the descending state
			// shows the ascending icon.
			if (sortDescending)
			{
				sortMenuItem.setImageRes(R.drawable.common_menu_view_ascending);
				sortMenuItem.setTitle(getString(R.string.date_order_desc));
			}
			else
			{
				sortMenuItem.setImageRes(R.drawable.common_menu_view_descending);
				sortMenuItem.setTitle(getString(R.string.date_order_asc));
			}
			sortMenuItem.setClickListener(new CommentSortClickListener(this));
			sortMenuItem.setDisplayMode(9);
			result.add(sortMenuItem);
			// The cache/realtime toggle is offered only when no message was passed in the
			// arguments.
			if(!hasMessage)
			{
				MenuEntry menuItem2 = createDivider(0);
				if (dataMode == DataMode.CACHE)
				{
					menuItem2.setImageRes(R.drawable.common_menu_realtime);
					menuItem2.setTitle(getString(R.string.realtime_mode));
				}
				else
				{
					menuItem2.setImageRes(R.drawable.common_menu_cache);
					menuItem2.setTitle(getString(R.string.cache_mode));
				}
				menuItem2.setClickListener(new RealtimeToggleClickListener(this));
				menuItem2.setDisplayMode(9);
				result.add(menuItem2);
			}

			MenuEntry nextMenuItem = new IconMenuItem(R.drawable.common_tool_next, new PageCycleClickListener(this), R.string.message_comment_next_page);
			// For example, with 3 pages, page 1 enables only next, page 2 enables both, page 3
			// enables only previous, and 1 page of 1 enables neither.
			nextMenuItem.setEnabled(totalPages > pageNumber);
			nextMenuItem.setDisplayMode(9);
			result.add(nextMenuItem);
			MenuEntry preMenuItem = new IconMenuItem(R.drawable.common_tool_previous, new PreviousPageClickListener(this), R.string.message_comment_previous_page);
			preMenuItem.setEnabled(pageNumber > 1);
			preMenuItem.setDisplayMode(9);
			result.add(preMenuItem);
		}
		setItems(result);
		refreshMenu();
	}



	/**
	 * Repeats the follow-id lookup from onActivityCreated; on failure it shows the exception's
	 * dialog and skips loading comments.
	 */
	private void loadFollowIds()
	{
		boolean showError = false;
		try {
			HashMap followIds = new com.cybozu.kunailite.common.database.dao.JobRepository(getActivity()).groupIdLists(AppType.MESSAGE);
			List idList = (List) followIds.get("idList");
			List errorIdList = (List) followIds.get("errorIdList");
			canFollow = KunaiCommonUtil.containsInEither(idList, errorIdList, masterId);
			//回复id集合
			followIdList = (List) followIds.get("followIdList");
		} catch (KunaiException ke) {
			ke.buildDialog(getActivity()).show();
			showError = true;
		}

		if(!showError) {
			loadComments();
		}
	}

	/**
	 * Cancels any running load first, so only the newest FollowLoadTask can deliver results.
	 */
	final void loadComments()
	{
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		loadTask = new FollowLoadTask(this, getActivity());
		loadTask.execute();
	}

	/**
	 * Rebinds the adapter to the current pagedComments and installs a new child-click handler each
	 * time.
	 */
	final void refreshList()
	{
		adapter3.setItems(pagedComments);
		adapter3.notifyDataSetChanged();
		followList.setOnChildClickListener(new ChildClickHandler(this));
	}

	/**
	 * Sorts the current page in place with MessageTimeComparator; an empty page is left alone.
	 */
	static void sortComments(MessageFollowFragment fragment)
	{
		if (!KunaiCommonUtil.isCollectionEmpty(fragment.pagedComments))
		{
			Collections.sort(fragment.pagedComments, new MessageTimeComparator(fragment));
		}
	}

	/**
	 * Gathers the files of every comment on the page into one list and starts auto-downloading
	 * them only when there is at least one file. The toolbar and list are rebuilt even when the
	 * page is empty.
	 */
	static void onCommentsLoaded(MessageFollowFragment fragment)
	{
		if (!KunaiCommonUtil.isCollectionEmpty(fragment.pagedComments))
		{
			List files = new ArrayList();
			for (Iterator iterator = fragment.pagedComments.iterator(); iterator.hasNext();)
			{
				MessageSummaryWrapper comment = (MessageSummaryWrapper) iterator.next();
				List commentFiles = comment.getFiles();
				if (!KunaiCommonUtil.isCollectionEmpty(commentFiles))
				{
					files.addAll(commentFiles);
				}
			}
			if (!KunaiCommonUtil.isCollectionEmpty(files))
			{
				fragment.attachmentLoader = new AutoDownloader(files, com.cybozu.kunailite.app.AppType.Message);
				fragment.attachmentLoader.queueAutoDownloads(fragment);
			}
		}
		fragment.buildMenuItems();
		fragment.refreshList();
	}

	@Override
	public void onDestroyView()
	{
		// Cached bitmaps are dropped and the current download restarted before super.onDestroyView().
		if (attachments != null)
		{
			attachments.clear();
		}
		if (attachmentLoader != null)
		{
			attachmentLoader.startCurrentDownload(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Cancels any running load and unregisters fileReceiver. The receiver is only registered
		// once onResume() has set localBroadcastManager.
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (localBroadcastManager != null)
		{
			localBroadcastManager.unregisterReceiver(fileReceiver);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Loading and receiver registration happen only when isAdded() holds.
		if (isAdded())
		{
			// Reloads on every resume, so comments added or deleted elsewhere appear when the user
			// returns.
			loadFollowIds();

			localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			IntentFilter filter = new IntentFilter();
			// The receiver reacts to files being removed by the auto-delete service and to
			// finished downloads.
			filter.addAction("com.cybozu.kunailite.KunaiAutoDeleteFileService.action.OnFileRemoved");
			filter.addAction("com.cybozu.kunailite.common.FileDownloadService.action.OnDownloadFinished");
			localBroadcastManager.registerReceiver(fileReceiver, filter);
		}
	}

	@Override
	public boolean allowsBackNavigation()
	{
		return getItemSpacing();
	}

	/**
	 * Clears the cached bitmaps before rebinding the list, so rows redraw their images at the new
	 * size.
	 */
	@Override
	public void onOrientationChanged()
	{
		if (getActivity() != null && isAdded())
		{
			if (attachments != null)
			{
				attachments.clear();
			}
			refreshList();
		}
	}

	@Override
	public void onReturnToPage()
	{
		loadFollowIds();
	}

	/**
	 * Trash asks for confirmation and remembers the comment id from the view tag for
	 * FollowDeleteTask. An attachment row downloads or opens the file, and the delete button
	 * removes a file from the panel's attachment list.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.ms_follow_trash)
		{
			MessageDetailUsageLogger.getInstance().record("MessageDetailDeleteComment", "", getActivity());
			selectedCommentId = (String)v.getTag();
			KunaiCommonUtil.showYesNoDialog(getActivity(), getString(R.string.ms_detail_delete_comment_confirm), this);
		} 
		else if (v.getId() == R.id.common_detail_attach_item) 
		{
			com.cybozu.kunailite.common.bean.ExternalFileItem item = (com.cybozu.kunailite.common.bean.ExternalFileItem) v.getTag();
			selectedAttachment = item;
			// location ordinal 0 starts a download, ordinal 2 opens the saved file
			int ordinal = item.getSettings().ordinal();
			// Any other ordinal, such as 1, does nothing here.
			if (ordinal != 0)
			{
				if (ordinal == 2)
				{
					AppHandler appHandler = com.cybozu.kunailite.app.AppType.Message.getFactory().createHandler(getActivity());
					//“設定->その他->ダウンロードフォルダ”の設定状況を確認
					String fileSavePath = androidx.core.app.h.b("kunai_system_setting", "downloadPath", "kunai", getActivity()) + androidx.core.app.h.b((Object) appHandler.getName());
					String loadPath = appHandler.transform(fileSavePath, item.getLabel(), item.getDisplayName());
					FileUtils.openFile(getActivity(), loadPath);
				}
			}
			else
			{
				updateAttachmentStatus(item, DownloadState.DOWNLOADING);
				DownloadManager.getInstance().download(getActivity(), com.cybozu.kunailite.app.AppType.Message, item);
			}
		}
		else if(v.getId() == R.id.common_follow_delete_btn)
		{
			com.cybozu.kunailite.common.bean.ExternalFileItem item = (com.cybozu.kunailite.common.bean.ExternalFileItem) v.getTag();
			if(!KunaiCommonUtil.isCollectionEmpty(attachMenu.getAttachments()))
			{
				attachMenu.getAttachments().remove(item);
			}
		}
	}

	public static final MessageFollowFragment newInstance(Bundle b)
	{
		MessageFollowFragment fragment = new MessageFollowFragment();
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * With pageSize 20 and totalCount 40, page 3 starts at offset 40, which is not below 40, so it
	 * resets to 1; page 2 starts at 20 and stays.
	 */
	static void resetPageIfOutOfRange(MessageFollowFragment fragment, int pageSize)
	{
		if ((fragment.pageNumber - 1) * pageSize >= fragment.totalCount)
		{
			fragment.pageNumber = 1;
		}
	}

	/**
	 * Reads the launch arguments: isRead defaults to true, and the confirm, snapshot and
	 * add-from-detail flags default to false. The signature is read from SettingsCache even
	 * without arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			masterId = bundle.getString("masterId");
			isRead = bundle.getBoolean("isRead", true);
			message = (MessageDetailData)bundle.getSerializable("message");
			needConfirm = bundle.getBoolean("isNeedConfirm", false);
			isSnapshot = bundle.getBoolean("isSnapshot", false);
			addFollowFromDetail = bundle.getBoolean("isAddFollow_from_detail", false);
			signature = androidx.core.app.h.b(SettingsCache.settings.get("messageFollowSignature"));
		}
		signature = androidx.core.app.h.b(SettingsCache.settings.get("messageFollowSignature"));
	}

	/**
	 * Static route into the private updateAttachmentStatus for helper classes in this package.
	 */
	static void setAttachmentStatus(MessageFollowFragment fragment, com.cybozu.kunailite.common.bean.ExternalFileItem attachment, DownloadState status)
	{
		fragment.updateAttachmentStatus(attachment, status);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.message_follow_list, container, false);
	}

	/**
	 * If the repository lookup throws here, the exception is dropped and canFollow keeps its
	 * previous value.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		try {
			HashMap followIds = new com.cybozu.kunailite.common.database.dao.JobRepository(getActivity()).groupIdLists(AppType.MESSAGE);
			List idList = (List) followIds.get("idList");
			List errorIdList = (List) followIds.get("errorIdList");
			canFollow = KunaiCommonUtil.containsInEither(idList, errorIdList, masterId);
			//回复id集合
			followIdList = (List) followIds.get("followIdList");
		} catch (KunaiException ke) {

		}
		if(addFollowFromDetail && !canFollow)
		{
			// layoutItems must run first, because it creates the attachMenu that the transaction
			// below places into R.id.comments.
			layoutItems();
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.comments, attachMenu);
			transaction.commit();
		}
		pageNumber = 1;
		totalCount = 0;
		needReload = false;
		// With a passed message, its follows seed allComments, and its follow count and master id
		// replace totalCount and masterId.
		if(message == null)
		{
			hasMessage = false;
		}
		else
		{
			hasMessage = true;
			allComments = message.getFollows();
			if(allComments == null)
			{
				allComments = new ArrayList();
			}
			totalCount = message.getMessage().getFollowCount();
			masterId = message.getMessage().getMasterId();
		}
		StringBuffer buffer = new StringBuffer();
		if(isSnapshot)
		{
			buffer.append(getString(R.string.ms_receiver_delete));
			buffer.append(", ");
		}
		if(needConfirm)
		{
			buffer.append(getString(R.string.ms_unconfirm));
		}
		// The buffer only decides whether the banner is shown; the text is always the
		// ms_can_not_add_follow_template string. With neither flag set, the buffer stays empty.
		if(!androidx.core.app.h.e(buffer.toString()))
		{
			errorLayout.setVisibility(View.VISIBLE);
			errorText.setText(R.string.ms_can_not_add_follow_template);
		}
		else
		{
			errorLayout.setVisibility(View.GONE);
		}
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Every new view starts in cache mode.
		dataMode = DataMode.CACHE;
		adapter3 = new FollowListAdapter(this, pagedComments);
		followList.setAdapter(adapter3);
	}

	/**
	 * Returns the first comment whose follow master id equals selectedCommentId, or null for an
	 * empty list or no match; selectedCommentId must be non-null.
	 */
	static MessageSummaryWrapper findSelectedComment(MessageFollowFragment fragment, List comments)
	{
		if (!KunaiCommonUtil.isCollectionEmpty(comments))
		{
			for (Iterator iterator = comments.iterator(); iterator.hasNext();)
			{
				MessageSummaryWrapper comment = (MessageSummaryWrapper) iterator.next();
				if (fragment.selectedCommentId.equals(comment.getFollow().getMasterId()))
				{
					return comment;
				}
			}
		}
		return null;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Any button other than positive just cancels the dialog; positive deletes
		// selectedCommentId in a FollowDeleteTask.
		if (which != DialogInterface.BUTTON_POSITIVE)
		{
			dialog.cancel();
		}
		else
		{
			new FollowDeleteTask(this, getActivity()).execute();
		}
	}

	/**
	 * Fragments get onViewCreated before onActivityCreated, so these views are bound before
	 * onActivityCreated uses them.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		followList = (ExpandableListView) view.findViewById(R.id.ms_follow_list);
		errorLayout = (LinearLayout) view.findViewById(R.id.error_linear_layout);
		errorText = (TextView) view.findViewById(R.id.ms_follow_error);
	}

	/**
	 * A cancelled result marks the list for reload and toggles the soft keyboard. An OK result for
	 * request 5 with a chooser adds the picked file to the panel unless warnIfTooLarge objects.
	 * Any other OK result with no data restarts paging from an empty cache.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode != Activity.RESULT_OK)
		{
			if (resultCode == Activity.RESULT_CANCELED)
			{
				needReload = true;
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		else
		{
			if (requestCode == 5)
			{
				if (fileChooser != null)
				{
					String fileName = fileChooser.resolveFilePath(getActivity(), data == null ? null : data.getData());
					// The file is added only when h.e returns false for the resolved name, and
					// only if warnIfTooLarge returns false for it.
					if (!androidx.core.app.h.e(fileName))
					{
						com.cybozu.kunailite.common.bean.ExternalFileItem attachment = FileUtils.getFileInfo(fileName);
						if (!MailViewHelper.warnIfTooLarge(attachment, getActivity()))
						{
							if (attachMenu != null)
							{
								attachMenu.addAttachment(attachment);
							}
						}
					}
					// Returning here keeps a file pick from falling through to the reload reset
					// below.
					return;
				}
			}
			if(data == null)
			{
				// Emptying allComments with needReload set makes the next fetchPage start at
				// offset 0 and load from the store.
				pageNumber = 1;
				allComments = new ArrayList();
				needReload = true;
			}
		}
	}

	/**
	 * Finds the comment whose follow master id equals the attachment's getMimeType() value, then
	 * its file with the same display name. It sets that file's state, tells attachmentLoader and
	 * stops at the first match. The list is refreshed whenever the page is non-empty, matched or
	 * not.
	 */
	private void updateAttachmentStatus(com.cybozu.kunailite.common.bean.ExternalFileItem attachment, DownloadState status)
	{
		List comments = pagedComments;
		if (!KunaiCommonUtil.isCollectionEmpty(comments)) 
		{
			boolean isFound = false;
			for (Iterator iterator = comments.iterator(); iterator.hasNext();) 
			{
				MessageSummaryWrapper comment = (MessageSummaryWrapper) iterator.next();
				List files = comment.getFiles();
				if(comment.getFollow().getMasterId().equals(attachment.getMimeType()) && !KunaiCommonUtil.isCollectionEmpty(files))
				{
					for (Iterator iterator2 = files.iterator(); iterator2.hasNext();)
					{
						com.cybozu.kunailite.common.bean.ExternalFileItem item = (com.cybozu.kunailite.common.bean.ExternalFileItem) iterator2.next();
						if (item.getDisplayName().equals(attachment.getDisplayName())) 
						{
							item.setSettings(status);
							attachmentLoader.onDownloadFinished(this, item);
							isFound = true;
							break;
						}
					}
					if (isFound) 
					{
						break;
					}
				}
			}
			refreshList();
		}
	}

	/**
	 * Builds the current page of 20. Pages beyond what allComments holds are loaded from the store
	 * at their offset and appended; cached pages are served as a subList view.
	 */
	protected void fetchPage(MessageStore syncer) throws KunaiException
	{
		pagedComments = null;
		// Leaves pagedComments null when nothing is cached and no reload is requested.
		if(KunaiCommonUtil.isCollectionEmpty(allComments) && !needReload)
		{
			return;
		}
		int eachPage = 20;
		int from = (pageNumber - 1) * eachPage;
		//page的开始数
		int size = allComments.size();
		// For example, page 3 gives from 40: with 40 cached comments it loads 20 from offset 40,
		// and with 50 cached it returns subList(40, 50), which holds 10 rows.
		if(from >= size)
		{
			List list = syncer.loadMessages(masterId, from, eachPage);
			pagedComments = list;
			allComments.addAll(list);
		}
		else
		{
			//计算回复结尾数  fromIndex=页首 toIndex=页尾
			int to = Math.min(size, from + eachPage);
			List list = allComments.subList(from, to);
			pagedComments = list;
		}
	}

	/**
	 * Builds the new comment from masterId, the text and the current user and time, copies the
	 * panel's attachments, then runs FollowAddTask. attachMenu must be non-null.
	 */
	static void sendComment(MessageFollowFragment fragment, String content)
	{
		fragment.newComment = new MessageSummaryWrapper();
		MessageInfo follow = new MessageInfo();
		follow.setMessageId(fragment.masterId);
		follow.setText(content);
		AttachmentInfo creator = new AttachmentInfo();
		creator.setDate(System.currentTimeMillis());
		creator.setName((String) SettingsCache.settings.get("userName"));
		creator.setUserId((String) SettingsCache.settings.get("userId"));
		follow.setCreator(creator);
		fragment.newComment.setFollow(follow);
		List files = fragment.attachMenu.getAttachments();
		if (!KunaiCommonUtil.isCollectionEmpty(files))
		{
			List copies = new ArrayList();
			for (Iterator iterator = files.iterator(); iterator.hasNext();)
			{
				com.cybozu.kunailite.common.bean.ExternalFileItem file = (com.cybozu.kunailite.common.bean.ExternalFileItem) iterator.next();
				// With two files and nextNumber at 0, the originals get paths "1" and "2"; the
				// next send continues from "3".
				file.setPath(String.valueOf(++fragment.nextNumber));
				com.cybozu.kunailite.common.bean.ExternalFileItem copy = new com.cybozu.kunailite.common.bean.ExternalFileItem();
				// Each copy maps the original's display name to path, label to name and extension
				// to filePath, and keeps the size.
				copy.setPath(file.getDisplayName());
				copy.setName(file.getLabel());
				copy.setSize(file.getSize());
				copy.setFilePath(file.getExtension());
				copies.add(copy);
			}
			fragment.newComment.setFiles(copies);
		}
		new FollowAddTask(fragment, fragment.getActivity()).execute();
	}

	/**
	 * Static form of the attachment branch in onClick: ordinal 0 starts a download and ordinal 2
	 * opens the saved file.
	 */
	static void openAttachment(MessageFollowFragment fragment, com.cybozu.kunailite.common.bean.ExternalFileItem item)
	{
		int ordinal = item.getSettings().ordinal();
		if (ordinal != 0)
		{
			if (ordinal == 2)
			{
				AppHandler appHandler = com.cybozu.kunailite.app.AppType.Message.getFactory().createHandler(fragment.getActivity());
				String fileSavePath = androidx.core.app.h.b("kunai_system_setting", "downloadPath", "kunai", fragment.getActivity()) + androidx.core.app.h.b((Object) appHandler.getName());
				FileUtils.openFile(fragment.getActivity(), appHandler.transform(fileSavePath, item.getLabel(), item.getDisplayName()));
			}
		}
		else
		{
			fragment.updateAttachmentStatus(item, DownloadState.DOWNLOADING);
			DownloadManager.getInstance().download(fragment.getActivity(), com.cybozu.kunailite.app.AppType.Message, item);
		}
	}
}
