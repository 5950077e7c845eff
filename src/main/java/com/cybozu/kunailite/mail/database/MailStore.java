package com.cybozu.kunailite.mail.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.base.sync2.LocalDataSync;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.provider.Marker;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.database.FavoriteDao;
import com.cybozu.kunailite.common.database.NotificationDao;
import com.cybozu.kunailite.common.database.PendingDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.mail.model.MailEnvelope;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.model.MailQuery;
import com.cybozu.kunailite.mail.model.MailSummary;
import com.cybozu.kunailite.mail.dao.AccountDao;
import com.cybozu.kunailite.mail.dao.AddressDao;
import com.cybozu.kunailite.mail.dao.AttachmentDao;
import com.cybozu.kunailite.mail.dao.BoxRelDao;
import com.cybozu.kunailite.mail.dao.FolderDao;
import com.cybozu.kunailite.mail.dao.MailDao;
import com.cybozu.kunailite.mail.dao.PersonalProfileDao;
import com.cybozu.kunailite.mail.dao.PersonalProfileFromDao;
import com.cybozu.kunailite.mail.dao.SyncFoldersDao;
import com.cybozu.kunailite.mail.dao.SystemProfileDao;
import com.cybozu.kunailite.mail.type.ConfirmType;
import com.cybozu.kunailite.mail.type.FolderType;
import com.cybozu.kunailite.mail.util.MailSyncFlagStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Central gateway for mail feature database access.
 *
 * <p>Manages folders, messages, profile records, and account data. Each
 * public method acquires the mail database and delegates to one or more DAO
 * classes, wrapping low-level {@link android.database.SQLException} failures
 * inside {@link KunaiException} with the error code
 * {@code cbmb_database_00001}.</p>
 *
 * <p>Methods that modify the database open an explicit transaction and only
 * commit on the success path, while the {@code finally} block always ends
 * the transaction and releases the database reference.</p>
 */
public class MailStore extends DbRepository implements Marker
{
    /**
     * Every acquire() is paired with exactly one release() in a finally block. A method that calls
     * another public method of this class acquires again, so the count nests.
     */
    private final ReferenceCountedDatabase dbHolder;

    /**
     * Creates a store bound to the mail database.
     *
     * @param context Android context used to acquire the database manager
     */
    public MailStore(Context context)
    {
        super(context);
        this.dbHolder = DatabaseManager.getInstance(context, AppType.MAIL);
    }

    /**
     * {@inheritDoc}
     *
     * <p>In addition to the base repository check, a resource is considered
     * present only when at least one account record is stored.</p>
     */
    @Override
    public boolean existsResource(int appType) throws KunaiException
    {
        // The && short-circuits, so the account table is read only when the base check passes.
        // getAccounts takes its own acquire/release.
        return super.existsResource(appType) && !KunaiCommonUtil.isCollectionEmpty(getAccounts());
    }

    // ------------------------------------------------------------------
    // Destructive operations
    // ------------------------------------------------------------------

    /**
     * Deletes the cached mails of a single account, keeping favorites, and
     * removes their notifications.
     *
     * @param accountId account identifier whose mail should be purged
     */
    @SneakyThrows
    public void deleteAccountMails(String accountId) throws KunaiException
    {
        // acquire() is called before the try, so a failed acquire never reaches the finally block
        // and its release.
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            database.beginTransaction();
            this.removeMailsByAccount(database, accountId, true);
            // The transaction is marked successful only when no exception has been thrown.
            // endTransaction in the finally block then commits, and on any failure it rolls back.
            database.setTransactionSuccessful();
        }
        catch (SQLException sqlException)
        {
            // Only android.database.SQLException is wrapped with code cbmb_database_00001. Other
            // runtime exceptions pass through unchanged, and the finally block still ends the
            // transaction without marking it successful, so the work is not committed.
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            database.endTransaction();
            this.dbHolder.release();
        }
    }

    /**
     * Clears all profile, folder, box-relation, and account rows and removes
     * every message and notification tied to the cache.
     */
    @SneakyThrows
    public void resetAll() throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            database.beginTransaction();
            this.resetTables(database);
            // true also deletes the notifications and confirm items of every mail.
            this.removeMailsByAccount(database, null, true);
            database.setTransactionSuccessful();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            database.endTransaction();
            this.dbHolder.release();
        }
    }

    /**
     * Wipes mail-related tables and all cached mail data while leaving the
     * notification rows untouched.
     */
    @SneakyThrows
    public void wipeAll() throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            database.beginTransaction();
            this.resetTables(database);
            // false keeps the notification rows but still clears the pending rows.
            this.removeMailsByAccount(database, null, false);
            database.setTransactionSuccessful();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            database.endTransaction();
            this.dbHolder.release();
        }
    }

    /**
     * Resets the record sync data of the mail feature.
     */
    public void resetSyncRecords()
    {
        // This goes through RecordSyncRepository rather than dbHolder, so it is not part of any
        // transaction opened by this class.
        RecordSyncRepository repository = new RecordSyncRepository(this.context, AppType.MAIL);
        repository.resetDatabase();
    }

    // ------------------------------------------------------------------
    // Folder and account queries
    // ------------------------------------------------------------------

    /**
     * Lists top-level folders that should be displayed for the given
     * account.
     *
     * <p>The trash folder is removed when the personal-profile setting
     * reports that trash is not used.</p>
     *
     * @param accountId account identifier
     * @return the root {@link MailSummary} records
     */
    @SneakyThrows
    public ArrayList getVisibleRootFolders(String accountId) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            FolderDao folderDao = new FolderDao(database);
            ArrayList allFolders = folderDao.getRootFolders(accountId);
            // isTrashUsed is queried only for a non-empty list. It acquires and releases dbHolder
            // again while this method still holds its own acquire.
            if (!KunaiCommonUtil.isCollectionEmpty(allFolders) && !this.isTrashUsed())
            {
                MailSummary trashFolder = null;
                // Only the first trash folder is removed, because of the break. filterTrash
                // removes every trash entry instead.
                for (MailSummary candidate : (ArrayList<MailSummary>) allFolders)
                {
                    if (FolderType.TRASH.getCode() == candidate.getFolderType())
                    {
                        trashFolder = candidate;
                        break;
                    }
                }
                // If no trash folder was found, trashFolder stays null. remove(null) then leaves
                // the list unchanged as long as it holds no null entries.
                allFolders.remove(trashFolder);
                return allFolders;
            }
            return allFolders;
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * @return summary records of all stored accounts
     */
    @SneakyThrows
    public List getAccountSummaries() throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            return new AccountDao(database).listSummaries();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * @return the first stored account envelope, or {@code null} when no
     *         accounts exist
     */
    @SneakyThrows
    public MailEnvelope getDefaultAccount() throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            return new AccountDao(database).findFirst();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * @param folderId identifier passed to the mail table query
     * @return the matching mail keys
     */
    @SneakyThrows
    public List getMailKeys(String folderId) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            MailDao mailDao = new MailDao(database);
            return mailDao.getMailKeysByAccount(folderId);
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * @return the stored confirmation type from the personal profile
     */
    @SneakyThrows
    public ConfirmType getConfirmType() throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            PersonalProfileDao profileDao = new PersonalProfileDao(database);
            return profileDao.getReplyDisplayNotify();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * @return {@code true} when the trash folder is enabled in the user's
     *         mail settings
     */
    @SneakyThrows
    public boolean isTrashUsed() throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            PersonalProfileDao profileDao = new PersonalProfileDao(database);
            return profileDao.isTrashUsed();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * @return the corresponding flag stored in the system profile
     */
    @SneakyThrows
    public boolean isMsDisNotifyAllowed() throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            SystemProfileDao systemProfileDao = new SystemProfileDao(database);
            return systemProfileDao.isMsDisNotifyAllowed();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    // ------------------------------------------------------------------
    // Internal table maintenance helpers
    // ------------------------------------------------------------------

    /**
     * Clears every metadata table used by the mail feature: personal
     * profile, system profile, accounts, folders, box relations, sync
     * folders, sync-folder flags, mail-info preferences, and personal
     * profile filters.
     */
    private void resetTables(SQLiteDatabase database)
    {
        new PersonalProfileDao(database).clear();
        new SystemProfileDao(database).clear();
        new AccountDao(database).clear();
        new FolderDao(database).clear();
        new BoxRelDao(database).clear();

        MailSyncFlagStore syncFlags = new MailSyncFlagStore(this.context);
        new SyncFoldersDao(database).clear();
        // This sync-flag step is written to the flag store, not the database, so a rollback of the
        // surrounding transaction does not undo it.
        syncFlags.markNeedSyncFolder();
        h.a("KUNAI_MAIL_INFO", this.context);

        PersonalProfileFromDao fromDao = new PersonalProfileFromDao(database);
        fromDao.clear();
    }

    // ------------------------------------------------------------------
    // Mail queries
    // ------------------------------------------------------------------

    /**
     * Looks up a single mail by its identifier.
     *
     * @param mailId identifier of the mail
     * @return the matching {@link MailMessage}
     */
    @SneakyThrows
    public MailMessage getMail(String mailId) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            MailDao mailDao = new MailDao(database);
            return mailDao.getMail(mailId);
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * Returns the child folders of a given parent for the current account.
     *
     * <p>The current account is taken from the persisted mail-info setting
     * and falls back to the first stored account when none is configured.</p>
     *
     * @param parentFolderId identifier of the parent folder
     * @return the immediate child folders, or {@code null} when no account is selected
     */
    @SneakyThrows
    public ArrayList getChildFolders(String parentFolderId) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            String accountId = this.getCurrentAccountId(database);
            if (!h.e(accountId))
            {
                FolderDao folderDao = new FolderDao(database);
                return folderDao.getChildFolders(parentFolderId, accountId);
            }
            return null;
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * @return every account envelope persisted in the local cache
     */
    @SneakyThrows
    public ArrayList getAccounts() throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            return new AccountDao(database).findAll();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * @param folderId folder identifier
     * @return summary records of the mail messages stored under that folder
     */
    @SneakyThrows
    public List getMailSummaries(String folderId) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            MailDao mailDao = new MailDao(database);
            return mailDao.getMailSummariesByFolder(folderId);
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * @param accountId account identifier
     * @return folders that should be included in sync runs, with trash
     *         folders filtered per the user's trash-used setting
     */
    @SneakyThrows
    public List getSyncFolders(String accountId) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            FolderDao folderDao = new FolderDao(database);
            ArrayList syncFolders = folderDao.getSyncFolders(accountId);
            // filterTrash may call isTrashUsed, which makes a nested acquire/release while this
            // method's acquire is still open.
            return this.filterTrash(syncFolders);
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * @param folderId folder identifier to check
     * @return {@code true} when the folder is not in the configured sync set
     */
    @SneakyThrows
    public boolean isFolderNotInSync(String folderId) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            FolderDao folderDao = new FolderDao(database);
            return !folderDao.isInSyncFolders(folderId);
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    // ------------------------------------------------------------------
    // Mail insertion and updates
    // ------------------------------------------------------------------

    /**
     * Inserts a batch of mail messages, replacing any rows that share the
     * same mail id.
     *
     * <p>Each message is accompanied by attachment rows and address rows.
     * The returned list contains the mail ids that were persisted.</p>
     *
     * @param mails collection of {@link MailMessage} instances
     * @return list of inserted mail ids, or {@code null} when {@code mails} is empty
     */
    @SneakyThrows
    public List saveMails(List mails) throws KunaiException
    {
        // An empty or null batch returns before the database is acquired, so no transaction is
        // opened.
        if (KunaiCommonUtil.isCollectionEmpty(mails))
        {
            return null;
        }

        List insertedIds = null;
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            database.beginTransaction();
            AttachmentDao attachmentDao = new AttachmentDao(database);
            AddressDao addressDao = new AddressDao(database);
            MailDao mailDao = new MailDao(database);
            insertedIds = this.insertMailRecords(attachmentDao, addressDao, mailDao, mails);
            database.setTransactionSuccessful();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            database.endTransaction();
            this.dbHolder.release();
        }
        // This line is reached only on success, because the catch block always throws.
        return insertedIds;
    }

    // ------------------------------------------------------------------
    // Mail deletion helpers
    // ------------------------------------------------------------------

    /**
     * Removes mail rows based on their account together with their pending
     * rows, optionally also clearing notifications. Favorite mails of the
     * account are kept.
     *
     * <p>When {@code accountId} is empty or {@code null}, every mail record
     * across all accounts is cleared.</p>
     */
    private void removeMailsByAccount(SQLiteDatabase database, String accountId, boolean purgeNotifications)
    {
        MailDao mailDao = new MailDao(database);
        AddressDao addressDao = new AddressDao(database);
        AttachmentDao attachmentDao = new AttachmentDao(database);
        FavoriteDao favoriteDao = new FavoriteDao(database);
        NotificationDao notificationDao = new NotificationDao(database);
        BaseDao pendingDao = new PendingDao(database);

        // This branch works only on the account's mail ids. An account with no mails changes
        // nothing, not even its notifications or pending rows.
        if (!h.e(accountId))
        {
            List mailIds = mailDao.getMailIdsByAccount(accountId);
            if (!KunaiCommonUtil.isCollectionEmpty(mailIds))
            {
                List favoriteIds = favoriteDao.getAllItems();
                if (!KunaiCommonUtil.isCollectionEmpty(favoriteIds))
                {
                    // Favorites are dropped from the id list before any delete, so the loop below
                    // never touches them. Example: account mails [m1, m2, m3] and favorites [m2,
                    // x] leave [m1, m3] to delete. removeAll changes the list the DAO returned.
                    mailIds.removeAll(favoriteIds);
                }

                this.deleteMailRecords(attachmentDao, addressDao, mailDao, mailIds);
                favoriteDao.deleteItems(mailIds);

                // The prefix is worked out once, before the loop. It starts as the mail app prefix
                // and is replaced by the LocalDataSync result only when notifications are purged
                // and LaunchHelper.isApiAtLeast130 holds. It is used only when notifications are
                // purged.
                String prefix = AppType.MAIL.getPrefix();
                if (purgeNotifications && LaunchHelper.isApiAtLeast130(this.context))
                {
                    LocalDataSync localDataSync = new LocalDataSync(this.context);
                    prefix = localDataSync.queryItems(AppTypeMatcher.getMailIds());
                }

                for (String mailId : (List<String>) mailIds)
                {
                    if (purgeNotifications)
                    {
                        notificationDao.deleteNotification(mailId, prefix);
                        notificationDao.deleteConfirmItem(mailId, prefix);
                    }
                    // Pending rows are removed for every deleted mail, even when notifications are
                    // kept.
                    pendingDao.deleteByMasterId(mailId);
                }
            }
        }
        else
        {
            // Unlike the per-account branch, this clears every mail, address, attachment and
            // favorite row, including favorites. The pending rows are cleared whatever
            // purgeNotifications says.
            mailDao.clear();
            addressDao.clear();
            attachmentDao.clear();
            favoriteDao.clear();
            if (purgeNotifications)
            {
                notificationDao.deleteAllConfirmItems();
                notificationDao.clear();
            }
            pendingDao.clear();
        }
    }

    /**
     * Deletes the mail rows stored under the given id together with their
     * attachment and address rows.
     *
     * @param accountId identifier of the rows to delete; ignored when empty
     */
    @SneakyThrows
    public void deleteMailsByMasterId(String accountId) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            database.beginTransaction();
            if (!h.e(accountId))
            {
                BaseDao mailDao = new MailDao(database);
                BaseDao addressDao = new AddressDao(database);
                AttachmentDao attachmentDao = new AttachmentDao(database);
                mailDao.deleteByMasterId(accountId);
                attachmentDao.deleteByMailId(accountId);
                addressDao.deleteByMasterId(accountId);
            }
            database.setTransactionSuccessful();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            database.endTransaction();
            this.dbHolder.release();
        }
    }

    /**
     * @param accountId account identifier
     * @return the stored account envelope
     */
    @SneakyThrows
    public MailEnvelope getAccount(String accountId) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            AccountDao accountDao = new AccountDao(database);
            return accountDao.findById(accountId);
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * Runs the mail table's orphan cleanup inside a transaction.
     */
    @SneakyThrows
    public void removeOrphanNotifications() throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            database.beginTransaction();
            MailDao mailDao = new MailDao(database);
            mailDao.deleteOrphanNotifications();
            database.setTransactionSuccessful();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            database.endTransaction();
            this.dbHolder.release();
        }
    }

    /**
     * Resolves the currently selected account. Reads the persisted id from
     * the mail-info preferences and falls back to the first stored account
     * when the preference is empty.
     */
    private String getCurrentAccountId(SQLiteDatabase database)
    {
        String accountId = h.b("KUNAI_MAIL_INFO", "CURRENT_MAIL_ACCOUNT", "", this.context);
        if (h.e(accountId))
        {
            AccountDao accountDao = new AccountDao(database);
            MailEnvelope firstAccount = accountDao.findFirst();
            if (firstAccount != null)
            {
                // getFolder() supplies the account id here, the same key updateAccountRecords uses
                // to store accounts.
                accountId = firstAccount.getFolder();
            }
        }
        return accountId;
    }

    /**
     * Inserts the given mails and returns the ids of those that were not
     * stored before.
     *
     * @param mails collection of {@link MailMessage} instances
     * @return list of mail ids that were not previously stored, or
     *         {@code null} when {@code mails} is empty
     */
    @SneakyThrows
    public List insertNewMails(List mails) throws KunaiException
    {
        if (KunaiCommonUtil.isCollectionEmpty(mails))
        {
            return null;
        }

        List existingIds = null;
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            MailDao mailDao = new MailDao(database);
            existingIds = mailDao.getAllMailIds();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }

        // The existing-id read above and this insert use separate acquire/release cycles and are
        // not in one transaction. insertedIds is never null here, because mails was checked as
        // non-empty.
        List insertedIds = this.saveMails(mails);
        if (!KunaiCommonUtil.isCollectionEmpty(existingIds))
        {
            // existingIds was read before the insert, so removing it leaves only ids that were
            // new. Example: stored ids [a, b] and mails a and c give saveMails [a, c] and a
            // result of [c]. A new id that appears twice in the batch is returned twice.
            insertedIds.removeAll(existingIds);
        }
        return insertedIds;
    }

    /**
     * Removes trash folders from the provided list when the user's profile
     * does not report that trash is used.
     */
    private List filterTrash(List folders) throws KunaiException
    {
        // An empty or null list is returned as it is, without querying the profile.
        if (KunaiCommonUtil.isCollectionEmpty(folders) || this.isTrashUsed())
        {
            return folders;
        }

        // Trash entries are collected first and removed after the loop, because removing them
        // while iterating would throw ConcurrentModificationException. The caller's list is
        // changed in place and returned.
        ArrayList trashFolders = new ArrayList();
        for (MailSummary folder : (List<MailSummary>) folders)
        {
            if (FolderType.TRASH.getCode() == folder.getFolderType())
            {
                trashFolders.add(folder);
            }
        }
        folders.removeAll(trashFolders);
        return folders;
    }

    /**
     * Stores the personal and system profile of the query and replaces the
     * personal profile filter rows with the query's filter items.
     *
     * @param mailQuery query holding the profile data; ignored when {@code null}
     */
    @SneakyThrows
    public void saveQuery(MailQuery mailQuery) throws KunaiException
    {
        if (mailQuery == null)
        {
            return;
        }

        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            database.beginTransaction();
            PersonalProfileDao profileDao = new PersonalProfileDao(database);
            profileDao.insertProfile(mailQuery);
            SystemProfileDao systemProfileDao = new SystemProfileDao(database);
            systemProfileDao.insertSystemProfile(mailQuery);

            BaseDao fromDao = new PersonalProfileFromDao(database);
            // The filter rows are cleared before the new items are added, so they are replaced
            // rather than appended. An empty filter leaves the table empty.
            fromDao.clear();
            if (!KunaiCommonUtil.isCollectionEmpty(mailQuery.getFilter().getLabels()))
            {
                fromDao.addAll(mailQuery.getFilter().getLabels());
            }

            database.setTransactionSuccessful();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            database.endTransaction();
            this.dbHolder.release();
        }
    }

    /**
     * Inserts multiple mail messages and their associated rows.
     *
     * <p>For each mail, the mail, attachment and address rows are first
     * deleted and then re-inserted so that the message content is fully
     * replaced.</p>
     *
     * @return list of inserted mail ids
     */
    private List insertMailRecords(AttachmentDao attachmentDao, AddressDao addressDao, MailDao mailDao, List mails)
    {
        ArrayList insertedIds = new ArrayList();
        for (MailMessage mail : (List<MailMessage>) mails)
        {
            // Each mail's mail, address and attachment rows are deleted before they are inserted,
            // all keyed by getAddress(). A mail sent again therefore replaces its earlier rows
            // instead of adding them a second time.
            mailDao.deleteByMasterId(mail.getAddress());
            mailDao.insertMail(mail);
            addressDao.deleteByMasterId(mail.getAddress());
            addressDao.addAll(mail.getBccRecipients());
            addressDao.addAll(mail.getCcRecipients());
            if (mail.getSender() != null)
            {
                // Only the sender is null-checked. The list getters are passed to addAll
                // unchecked.
                addressDao.insertAddress(mail.getSender());
            }
            addressDao.addAll(mail.getLabels());
            addressDao.addAll(mail.getToRecipients());
            attachmentDao.deleteByMailId(mail.getAddress());
            attachmentDao.addAll(mail.getHeaders());
            // Ids are returned in input order, one per mail, so duplicates in the input are kept.
            insertedIds.add(mail.getAddress());
        }
        return insertedIds;
    }

    // ------------------------------------------------------------------
    // Account record updates
    // ------------------------------------------------------------------

    /**
     * Upserts account envelopes and their associated folder/box-rel rows.
     *
     * <p>For each account, its folder, box-rel and account rows are deleted
     * first and then inserted again from the envelope.</p>
     */
    private void updateAccountRecords(AccountDao accountDao, BoxRelDao boxRelDao, FolderDao folderDao, List accounts)
    {
        for (MailEnvelope account : (List<MailEnvelope>) accounts)
        {
            // account.getFolder() is the key used for the folder, box-rel and account tables
            // alike, matching the id that getCurrentAccountId takes from the first account.
            folderDao.deleteByAccount(account.getFolder());
            folderDao.addAll(account.getCcRecipients());
            boxRelDao.deleteByAccountId(account.getFolder());
            boxRelDao.addAll(account.getBccRecipients());
            accountDao.deleteByMasterId(account.getFolder());
            accountDao.insertAccount(account);
        }
    }

    // ------------------------------------------------------------------
    // Mail deletion by id list
    // ------------------------------------------------------------------

    /**
     * Deletes mail rows by id when the given list is not empty.
     *
     * @param mailIds mail ids that should be removed; null or empty is ignored
     */
    @SneakyThrows
    public void deleteMails(List mailIds) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            database.beginTransaction();
            // A null or empty list still opens and commits an empty transaction.
            if (!KunaiCommonUtil.isCollectionEmpty(mailIds))
            {
                MailDao mailDao = new MailDao(database);
                AddressDao addressDao = new AddressDao(database);
                AttachmentDao attachmentDao = new AttachmentDao(database);
                this.deleteMailRecords(attachmentDao, addressDao, mailDao, mailIds);
            }
            database.setTransactionSuccessful();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            database.endTransaction();
            this.dbHolder.release();
        }
    }

    /**
     * Deletes mail rows from the supplied collection and removes their
     * attachments and address rows.
     */
    private void deleteMailRecords(AttachmentDao attachmentDao, AddressDao addressDao, MailDao mailDao, List mailIds)
    {
        for (String mailId : (List<String>) mailIds)
        {
            // The same id keys the mail, attachment and address deletes. Favorite, pending and
            // notification rows are left alone here.
            mailDao.deleteByMasterId(mailId);
            attachmentDao.deleteByMailId(mailId);
            addressDao.deleteByMasterId(mailId);
        }
    }

    // ------------------------------------------------------------------
    // High-level account replacement
    // ------------------------------------------------------------------

    /**
     * Updates the cached account list.
     *
     * <p>The box-rel, folder and account rows of the given ids are deleted
     * first. The supplied envelopes are then upserted together with their
     * folder and box-rel rows. Lastly the sync-folder set is reconciled.</p>
     *
     * @param accounts account envelopes to store; ignored when empty
     * @param accountIdsToReset account ids whose rows should be deleted first
     */
    @SneakyThrows
    public void replaceAccounts(List accounts, List accountIdsToReset) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            database.beginTransaction();
            FolderDao folderDao = new FolderDao(database);
            BoxRelDao boxRelDao = new BoxRelDao(database);
            AccountDao accountDao = new AccountDao(database);

            if (!KunaiCommonUtil.isCollectionEmpty(accountIdsToReset))
            {
                for (String accountId : (List<String>) accountIdsToReset)
                {
                    // Reset ids are deleted before the upsert. An id that appears in both lists
                    // therefore ends up with the supplied envelope's rows.
                    boxRelDao.deleteByAccountId(accountId);
                    folderDao.deleteByAccount(accountId);
                    accountDao.deleteByMasterId(accountId);
                }
            }

            if (!KunaiCommonUtil.isCollectionEmpty(accounts))
            {
                this.updateAccountRecords(accountDao, boxRelDao, folderDao, accounts);
            }

            // This runs even when both lists are empty, so the sync-folder set is always
            // reconciled against the final account table.
            this.updateSyncFolders(database, folderDao, accountDao);
            database.setTransactionSuccessful();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            database.endTransaction();
            this.dbHolder.release();
        }
    }

    /**
     * Reconciles the sync-folder set with the current account list.
     *
     * <p>If no accounts remain, the sync-folder rows are cleared together
     * with the mail-info preferences. Otherwise, when the flag store reports
     * it, the folders of the current account are added; else the
     * sync-folder table's own cleanup runs.</p>
     */
    private void updateSyncFolders(SQLiteDatabase database, FolderDao folderDao, AccountDao accountDao)
    {
        MailSyncFlagStore syncFlags = new MailSyncFlagStore(this.context);
        SyncFoldersDao syncFoldersDao = new SyncFoldersDao(database);
        // findAll runs inside the caller's transaction, so it already sees the account rows
        // deleted and upserted earlier in replaceAccounts. That is why this reconciliation must
        // stay after those steps.
        ArrayList remainingAccounts = accountDao.findAll();

        if (KunaiCommonUtil.isCollectionEmpty(remainingAccounts))
        {
            // With no accounts left, this branch runs the same three steps as resetTables (clear
            // the sync folders, markNeedSyncFolder, the KUNAI_MAIL_INFO call), so both paths leave
            // the sync state alike. The flag store and the h.a call are outside the database
            // transaction and stay in effect even if it later rolls back.
            syncFoldersDao.clear();
            syncFlags.markNeedSyncFolder();
            h.a("KUNAI_MAIL_INFO", this.context);
        }
        else if (syncFlags.consumeFirstRun())
        {
            // getCurrentAccountId reads through this same database handle, so its first-account
            // fallback can pick an account inserted earlier in this transaction.
            String accountId = this.getCurrentAccountId(database);
            if (!h.e(accountId))
            {
                List folderIds = folderDao.getStandardFolderIds(accountId);
                syncFoldersDao.addAll(folderIds);
            }
        }
        else
        {
            syncFoldersDao.removeOrphanFolders();
        }
    }

    /**
     * Registers a master id in the sync-folder table.
     *
     * @param masterId master id to register
     * @param removeFlag flag stored with the entry
     */
    @SneakyThrows
    public void updateFolderSync(String masterId, boolean removeFlag) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            database.beginTransaction();
            SyncFoldersDao syncFoldersDao = new SyncFoldersDao(database);
            syncFoldersDao.addMasterId(masterId, removeFlag);
            database.setTransactionSuccessful();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            database.endTransaction();
            this.dbHolder.release();
        }
    }

    /**
     * @return a page of the mail list for the given range
     */
    @SneakyThrows
    public List getMailListPage(long fromDateMillis, long toDateMillis, int pageIndex) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            MailDao mailDao = new MailDao(database);
            return mailDao.getMailListPage(fromDateMillis, toDateMillis, pageIndex);
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            this.dbHolder.release();
        }
    }

    /**
     * Persists a map of mail id to destination folder.
     *
     * @param moves map key is mail id, value is the target folder id
     */
    @SneakyThrows
    public void moveMails(Map moves) throws KunaiException
    {
        SQLiteDatabase database = this.dbHolder.acquire();
        try
        {
            database.beginTransaction();
            // A null or empty map still opens and commits an empty transaction.
            if ((moves != null) && (moves.size() > 0))
            {
                MailDao mailDao = new MailDao(database);
                Set entries = moves.entrySet();
                for (Object entryObj : entries)
                {
                    Map.Entry mapEntry = (Map.Entry) entryObj;
                    // Keys and values are cast to String. Any other type throws
                    // ClassCastException, which is not caught here, so endTransaction runs without
                    // success and nothing is committed.
                    mailDao.moveMailToFolder((String) mapEntry.getKey(), (String) mapEntry.getValue());
                }
            }
            database.setTransactionSuccessful();
        }
        catch (SQLException sqlException)
        {
            KunaiException kunaiException = new KunaiException(sqlException);
            kunaiException.setCode("cbmb_database_00001");
            kunaiException.setDetail(sqlException.getMessage());
            throw kunaiException;
        }
        finally
        {
            database.endTransaction();
            this.dbHolder.release();
        }
    }
}
