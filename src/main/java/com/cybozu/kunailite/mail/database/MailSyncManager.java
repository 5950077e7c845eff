package com.cybozu.kunailite.mail.database;

import android.content.Context;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.LocalDataSync;
import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.bean.RecordInfo;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.model.MailQuery;
import com.cybozu.kunailite.mail.model.MailSearchOptions;
import com.cybozu.kunailite.mail.model.MailSummary;
import com.cybozu.kunailite.mail.service.MailService;
import com.cybozu.kunailite.message.bean.MessageGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * This class is responsible for the sync of mail data.
 */
public class MailSyncManager extends DbRepository implements NotifySettings {
	/**
	 * Share of the progress scale given to folder sync. syncFolders splits it evenly across
	 * folders, and applySettings lowers it by 20 when record data is also synced.
	 */
	private final MailStore cache;
	private final MailService repository;
	private int progressPercent = 85;

	/**
	 * Class constructor of MailSyncManager.
	 * The class to do sync logic.
	 *
	 * @param context
	 *            The context.
	 */
	public MailSyncManager(Context context) {
		super(context);
		cache = new MailStore(context);
		repository = new MailService(context);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Runs one queued transfer task, chosen by the ordinal of its category. Returns an empty
	 * string on success or when the ordinal matches no case. Returns the exception text when a
	 * KunaiException is thrown; other exceptions propagate.
	 */
	@Override
	public String formatLabel(TransferTask task) {
		String errMsg = "";
		try {
			ActionType action = task.getCategory();
			RecordInfo params = task.getContent();
			// the cases are ordinals of ActionType
			switch (action.ordinal()) {
				case 31:
					syncByKey(params.getPath(), false);
					break;
				case 32:
					syncByKey(params.getPath(), true);
					break;
				case 35:
					enqueueMapping(params.getPath(), task.getPath());
					break;
				case 37:
				case 38:
					// For these categories the task content must be a MailMessage, or the cast
					// throws ClassCastException, which is not caught here.
					syncMessageBody((MailMessage) params, task.getPath());
					break;
				case 36:
					enqueueMapping(params.getPath(), task.getPath());
					break;
				case 39:
					syncWithFlag((MailMessage) params, false, task.getPath());
					break;
				case 40:
					syncWithFlag((MailMessage) params, true, task.getPath());
					break;
				case 41:
					syncOne((MailMessage) params, task.getPath());
					break;
				case 30:
				case 42:
					syncWithAddress((MailMessage) params, task.getOwner(), task.getPath());
					break;
				case 33:
				case 34:
					// Refetches the single mail through syncList, so if the fetch fails the mail
					// is dropped locally.
					String key = params.getPath();
					ArrayList<String> list = new ArrayList<String>();
					list.add(key);
					syncList(list);
					break;
				default:
					break;
			}
		} catch (KunaiException ex) {
			Logger.warning(ex);
			errMsg = ex.toString();
		}
		return errMsg;
	}

	/**
	 * Moves one mail to a folder.
	 *
	 * @param key
	 *            The mail key.
	 * @param folderKey
	 *            The folder key.
	 */
	public void enqueueMapping(String key, String folderKey) throws KunaiException {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, folderKey);
		syncMap(map);
	}

	/**
	 * Sync mail by key.
	 *
	 * @param mailKey
	 *            The mail key.
	 */
	public void enqueueId(String mailKey) throws KunaiException {
		ArrayList<String> list = new ArrayList<String>();
		list.add(mailKey);
		syncList(list);
	}

	/**
	 * Synchronizes the mail accounts with the server.
	 *
	 * @return The accounts fetched from the server, or null when none has to be fetched
	 */
	public List syncAccounts() throws KunaiException {
		// This step reports progress from 0 to 10.
		dispatchNotification(R.string.mail_sync_account, -1, 0);
		// get the account id list which exists in DB
		List<TaggedItem> dbAccountTagList = cache.getAccountSummaries();

		// get version id list from server
		List<TaggedItem> mailAccountTagList = repository.getAccountVersions(dbAccountTagList);
		List<String> mailServerAccountIds = new ArrayList<String>();
		List<String> dbAccountIds = new ArrayList<String>();
		List<String> buildAccountIds = new ArrayList<String>();

		if (!KunaiCommonUtil.isCollectionEmpty(mailAccountTagList)) {
			KunaiCommonUtil.sortByOperation(mailAccountTagList, mailServerAccountIds, dbAccountIds, buildAccountIds);
			mailServerAccountIds.addAll(buildAccountIds);
		}
		// Local accounts missing from the server lists are added so they are requested again,
		// unless they are in dbAccountIds, which are removed just below.
		if (!KunaiCommonUtil.isCollectionEmpty(dbAccountTagList)) {
			for (TaggedItem tagObj : dbAccountTagList) {
				if (!mailServerAccountIds.contains(tagObj.getName())) {
					mailServerAccountIds.add(tagObj.getName());
				}
			}
		}

		mailServerAccountIds.removeAll(dbAccountIds);
		// Stays null when there is nothing to fetch. saveAccounts is still called with it and with
		// dbAccountIds.
		List accountList = null;
		if (!KunaiCommonUtil.isCollectionEmpty(mailServerAccountIds)) {
			accountList = repository.getAccountsById(mailServerAccountIds);
		}

		cache.replaceAccounts(accountList, dbAccountIds);
		dispatchNotification(R.string.mail_sync_account, -1, 10);
		return accountList;
	}

	/**
	 * Reports progress from 0 to 20. On newer APIs the mail prefix is replaced by the one
	 * queryItems returns for the mail ids.
	 */
	public void scheduleSync() {
		dispatchNotification(R.string.sync_common_notification, -1, 0);
		RecordSyncRepository dataSync = new RecordSyncRepository(context, DatabaseManager.getInstance(context, AppType.MAIL));
		String appPrefix = AppType.MAIL.getPrefix();
		if (LaunchHelper.isApiAtLeast130(context)) {
			LocalDataSync modelSync = new LocalDataSync(context);
			appPrefix = modelSync.queryItems(AppTypeMatcher.getMailIds());
		}
		int interval = androidx.core.app.h.a("kunai_system_setting", "syncMailPeriod", -1, context);
		dataSync.synchronize(appPrefix, interval);
		dispatchNotification(R.string.sync_common_notification, -1, 20);
	}

	/**
	 * Sync list of mails.
	 *
	 * @param ids
	 *            The list id.
	 */
	private void syncList(List ids) throws KunaiException {
		if (!KunaiCommonUtil.isCollectionEmpty(ids)) {
			repository.removeMails(ids);
			try {
				List<MailMessage> mailList = repository.getMailsById(ids);
				cache.saveMails(mailList);
			} catch (Exception e) {
				Logger.warning(e);
				String appPrefix = AppType.MAIL.getPrefix();
				RecordSyncRepository dataSync = new RecordSyncRepository(context, AppType.MAIL);
				if (LaunchHelper.isApiAtLeast130(context)) {
					LocalDataSync modelSync = new LocalDataSync(context);
					appPrefix = modelSync.queryItems(AppTypeMatcher.getMailIds());
					// Both branches delete the same ids; only the prefix differs.
					dataSync.deleteNotifications(ids, appPrefix);
				} else {
					dataSync.deleteNotifications(ids, appPrefix);
				}
				cache.deleteMails(ids);
			}
		}
	}

	/**
	 * Sends the mail and stores the returned mails locally.
	 *
	 * @param mail
	 *            The mail message.
	 * @param path
	 *            The file path.
	 */
	public void syncMessageBody(MailMessage mail, String path) throws KunaiException {
		List<MailMessage> mailList = repository.sendMails(toMailList(mail), path);
		cache.saveMails(mailList);
		if (mail != null && !androidx.core.app.h.e(mail.getBody())) {
			cache.deleteMailsByMasterId(mail.getBody());
		}
	}

	@Override
	@SneakyThrows
	public void applySettings(boolean includConfigs, boolean includAttachments, boolean includData) {
		try {
			if (includAttachments) {
				dispatchNotification(R.string.mail_sync_profile, -1, 0);
				MailQuery query = repository.getProfiles();
				cache.saveQuery(query);
				dispatchNotification(R.string.mail_sync_profile, -1, 5);
				// Sync the accounts
				syncAccounts();

				// Check all MAIL_ACCOUNT_READY_FOR_UPDATE
				String accountIds = androidx.core.app.h.b("KUNAI_MAIL_INFO", "MAIL_ACCOUNT_READY_FOR_UPDATE", "", context);
				List<MailSummary> allSimpleMailAccount = cache.getSyncFolders(accountIds);
				if (!KunaiCommonUtil.isCollectionEmpty(allSimpleMailAccount)) {
					// Shrinks the folder step's share by the 20 that scheduleSync reports
					// afterwards, e.g. 85 becomes 65.
					if (includData) {
						progressPercent -= 20;
					}
				}
				// Runs even when the list is empty; in that case the data of accountIds is
				// cleared.
				syncFolders(allSimpleMailAccount, accountIds);
				if (includData) {
					scheduleSync();
					cache.removeOrphanNotifications();
				} else {
					cache.resetSyncRecords();
				}
			} else {
				cache.removeOrphanNotifications();
				if (includData) {
					scheduleSync();
				} else {
					cache.resetSyncRecords();
				}
			}
		} finally {
			// set MAIL_ACCOUNT_READY_FOR_UPDATE as empty
			androidx.core.app.h.d("KUNAI_MAIL_INFO", "MAIL_ACCOUNT_READY_FOR_UPDATE", "", context);
		}
	}

	/**
	 * Sync folders.
	 *
	 * @param mailServerNotifyObjs
	 *            The folders to sync.
	 * @param accountIds
	 *            The account Id List
	 */
	public void syncFolders(List mailServerNotifyObjs, String accountIds) throws KunaiException {
		dispatchNotification(R.string.mail_sync_folder, -1, 0);
		MessageGroup msgGroups = new MessageGroup();
		int format = androidx.core.app.h.a("kunai_system_setting", "syncMailPeriod", -1, context);
		String formatedDate = KunaiCommonUtil.formatDaysFromToday(format);
		msgGroups.setStart(formatedDate);
		if (!KunaiCommonUtil.isCollectionEmpty(mailServerNotifyObjs)) {
			String folderKey = null;
			// the mail list of folder in database.
			List<TaggedItem> dbMailList = cache.getMailKeys(accountIds);
			List<String> serverMailIds = new ArrayList<String>();
			List<TaggedItem> DBObjectTagList = null;
			List<TaggedItem> tagList;
			List<String> keyList;
			List<String> newMailIds = new ArrayList<String>();
			List<String> mailIds = new ArrayList<String>();
			List<String> updateList = new ArrayList<String>();
			// Integer division, e.g. 85 spread over 3 folders gives 28 per folder. The list is
			// non-empty here, so the size is never zero.
			int count = progressPercent / mailServerNotifyObjs.size();
			for (MailSummary simpleMailAccount : (List<MailSummary>) mailServerNotifyObjs) {
				updateList.clear();
				mailIds.clear();
				folderKey = ((MailSummary) simpleMailAccount).getUid();
				updateList.add(folderKey);
				msgGroups.setFolderIds(updateList);

				if (!KunaiCommonUtil.isCollectionEmpty(dbMailList)) {
					DBObjectTagList = new ArrayList<TaggedItem>();
					for (TaggedItem tagObj : dbMailList) {
						if (tagObj.hasTag(folderKey)) {
							DBObjectTagList.add(tagObj);
						}
					}
				} else {
					DBObjectTagList = null;
				}
				if (!KunaiCommonUtil.isCollectionEmpty(DBObjectTagList)) {
					// Each folder removes its claimed tags, so whatever remains belongs to no
					// synced folder.
					dbMailList.removeAll(DBObjectTagList);
				}
				msgGroups.setVersions(DBObjectTagList);

				keyList = new ArrayList<String>();
				tagList = repository.getMailVersions(msgGroups);
				if (!KunaiCommonUtil.isCollectionEmpty(tagList)) {
					KunaiCommonUtil.sortByOperation(tagList, mailIds, newMailIds, keyList);
					mailIds.addAll(keyList);
				}
				tagList.clear();
				if (!KunaiCommonUtil.isCollectionEmpty(mailIds)) {
					int size = mailIds.size();
					int start = 0;
					int end = 0;
					// fetch the mails in batches of 100
					while (start < size) {
						end = start + 100;
						if (end > size) {
							end = size;
						}
						List sublists = mailIds.subList(start, end);
						List<MailMessage> mailList = repository.getMailsById(sublists);
						cache.saveMails(mailList);
						start = end;
					}
				}
				serverMailIds.addAll(mailIds);
				dispatchNotification(R.string.mail_sync_folder, -1, count);
			}
			// newMailIds is never cleared per folder, so it gathers ids across all folders before
			// the fetched ones are subtracted.
			newMailIds.removeAll(serverMailIds);
			if (!KunaiCommonUtil.isCollectionEmpty(dbMailList)) {
				for (TaggedItem tagObj : dbMailList) {
					newMailIds.add(tagObj.getName());
				}
			}
			KunaiCommonUtil.removeCachedItems(newMailIds, context, AppType.MAIL.getPrefix());
			cache.deleteMails(newMailIds);
		} else {// no folders: clear the local data of the accounts
			cache.deleteAccountMails(accountIds);
		}

		// Sync always ends by reporting the full share, whatever the folder count.
		dispatchNotification(R.string.mail_sync_folder, -1, progressPercent);
	}

	/**
	 * To sync data into mobile DB by map.
	 *
	 * @param map
	 *            The update mail data will store into map.
	 */
	public void syncMap(Map map) throws KunaiException {
		List<MailMessage> mailList = repository.moveMailsToFolder(map);
		if (KunaiCommonUtil.isCollectionEmpty(mailList)) {
			cache.moveMails(map);
		} else {
			cache.saveMails(mailList);
		}
	}

	/**
	 * Sync mail by key.
	 *
	 * @param key
	 *            The mail key.
	 * @param read
	 *            The mail read status.
	 */
	public void syncByKey(String key, boolean read) throws KunaiException {
		List<MailMessage> mailList = repository.setDispositionNotification(key, read);
		cache.saveMails(mailList);

	}

	/**
	 * Synchronizes the given mails.
	 *
	 * @param mailIds
	 *            The mail ids.
	 */
	public void syncItems(List mailIds) throws KunaiException {
		syncList(mailIds);
	}

	/**
	 * Transfer mail object to a list.
	 *
	 * @param mail
	 *            The mail message.
	 * @return The mail list.
	 */
	private List toMailList(MailMessage mail) {
		List<MailMessage> mails = new ArrayList<MailMessage>();
		mails.add(mail);
		return mails;
	}

	/**
	 * Requests the server to reply to the mail.
	 *
	 * @param mail
	 *            The mail message for sync.
	 * @param replyMode
	 *            The replayMode for sync
	 * @param path
	 *            The file path.
	 */
	public void syncWithFlag(MailMessage mail, boolean replyMode, String path) throws KunaiException {
		List<MailMessage> mailList = repository.replyMails(toMailList(mail), replyMode, path);
		cache.saveMails(mailList);
	}

	/**
	 * Requests the server to forward the mail.
	 *
	 * @param mail
	 *            The mail message for sync.
	 * @param path
	 *            The file path.
	 */
	public void syncOne(MailMessage mail, String path) throws KunaiException {
		List<MailMessage> mailList = repository.forwardMails(toMailList(mail), path);
		cache.saveMails(mailList);
	}

	/**
	 * Requests the server to save the mail draft.
	 *
	 * @param mail
	 *            The mail.
	 * @param uid
	 *            The user id.
	 * @param path
	 *            The file path.
	 */
	public void syncWithAddress(MailMessage mail, String uid, String path) throws KunaiException {
		List<MailMessage> mailList = repository.saveDraftMails(path, toMailList(mail), uid);
		cache.saveMails(mailList);
	}

	public List fetchMails(MailSearchOptions searchOptions) throws KunaiException {
		return repository.searchMails(searchOptions);
	}
}
