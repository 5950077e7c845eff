/*
 * Keeps the file-download table in step with the files on disk, getting its database from the
 * handler passed in. Each method takes the handler's store, acquires a database from it, builds a
 * FileDownloadDao on that database and releases the store in a finally block. The save, update,
 * delete and refresh methods turn SQLException into KunaiException with code cbmb_database_00001
 * and the message as detail. findItem, deleteMatching and cleanupExpired instead log any exception
 * and return what they have so far. The two cleanup methods delete the file first and remove its
 * row only when that deletion succeeds.
 */
package com.cybozu.kunailite.common.database.dao;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.common.bean.Attachment;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.database.FileDownloadDao;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/** Handler class Data Task */
public final class ItemRepository
{
	/**
	 * コンストラクタ
	 *
	 * @param provider handler
	 */
	public ItemRepository(AppHandler provider)
	{
		// The handler supplies both the reference-counted store and the transform that turns a
		// row's token, signature and label into a file path.
		this.provider = provider;
	}

	/**
	 * Save item
	 *
	 * @param info entity to insert
	 * @param itemName item name
	 */
	public void saveItem(Attachment info, String itemName)
			throws KunaiException
	{
		ReferenceCountedDatabase manager = this.provider.getStore();
		SQLiteDatabase db = manager.acquire();
		try
		{
			FileDownloadDao dao = new FileDownloadDao(db);
			// The existence check, the optional delete and the insert run in one transaction, so a
			// failed insert also rolls back the delete.
			db.beginTransaction();
			// An older row is removed only when a row with this label and signature exists and the
			// file named itemName is present; otherwise the new row is added beside whatever is
			// already there.
			if (dao.hasDownload(info.getLabel(), info.getSignature()))
			{
				if (FileUtils.fileExists(itemName))
				{
					dao.deleteByFilename(info.getSignature());
				}
			}
			dao.insert(info);
			db.setTransactionSuccessful();
		}
		catch (SQLException exception)
		{
			KunaiException kunaiException = new KunaiException(exception);
			kunaiException.setCode("cbmb_database_00001");
			kunaiException.setDetail(exception.getMessage());
			throw kunaiException;
		}
		finally
		{
			// Closes any transaction still open before the store is released, whether or not
			// setTransactionSuccessful was reached.
			KunaiCommonUtil.endTransactionIfActive(db);
			manager.release();
		}
	}

	public int countItems() throws KunaiException
	{
		int xcount = 0;
		ReferenceCountedDatabase manager = this.provider.getStore();

		try
		{
			SQLiteDatabase db = manager.acquire();
			FileDownloadDao dao = new FileDownloadDao(db);
			// SQLException is not caught here, so it reaches the caller as thrown rather than as
			// KunaiException.
			xcount = dao.count2();
		}
		finally
		{
			manager.release();
		}

		return xcount;
	}

	public Attachment findItem(String masterId)
	{
		Attachment xitem = null;
		ReferenceCountedDatabase manager = this.provider.getStore();
		try
		{
			SQLiteDatabase db = manager.acquire();
			FileDownloadDao dao = new FileDownloadDao(db);
			// Any failure is logged and yields null, so a caller sees the same result for a
			// missing row and for a database error.
			xitem = dao.getByMasterId(masterId);

		}
		catch (Exception e)
		{
			Logger.warning(e);
		}
		finally
		{
			manager.release();
		}
		return xitem;
	}

	/**
	 * FileDownload
	 *
	 * @param id Label
	 * @param status status
	 */
	public void updateStatus(String id, DownloadState status)
			throws KunaiException
	{
		ReferenceCountedDatabase manager = this.provider.getStore();
		try
		{
			SQLiteDatabase db = manager.acquire();
			FileDownloadDao dao = new FileDownloadDao(db);
			// The row gets the current UTC time in milliseconds along with the new status.
			dao.updateStatus(status, id, KunaiCommonUtil.getUtcNowMillis());
		}
		catch (SQLException exception)
		{
			// 例外を作成
			KunaiException kunaiException = new KunaiException(exception);
			kunaiException.setCode("cbmb_database_00001");
			kunaiException.setDetail(exception.getMessage());
			throw kunaiException;
		}
		finally
		{
			manager.release();
		}

	}

	/**
	 * Delete ID
	 *
	 * @param id
	 */
	public void deleteItem(String id) throws KunaiException
	{
		ReferenceCountedDatabase manager = this.provider.getStore();
		try
		{
			SQLiteDatabase database = manager.acquire();
			FileDownloadDao dao = new FileDownloadDao(database);
			// The id is matched as the master id, the same key that findItem looks up.
			dao.deleteByMasterId(id);
		}
		catch (SQLException exception)
		{
			KunaiException kunaiException = new KunaiException(
					exception);
			kunaiException.setCode("cbmb_database_00001");
			kunaiException.setDetail(exception.getMessage());
			throw kunaiException;
		}
		finally
		{
			manager.release();
		}
	}

	/**
	 * Refresh download status
	 *
	 * @param list List of file items to refresh status for.
	 */
	public void refreshStatuses(List list) throws KunaiException
	{
		ReferenceCountedDatabase manager = this.provider.getStore();
		try
		{
			// SQLite Reading
			SQLiteDatabase database = manager.acquire();
			// Empty check
			boolean isCollectionEmpty = KunaiCommonUtil.isCollectionEmpty(list);

			// For each item in the list, refresh status of download
			if (!isCollectionEmpty)
			{
				Iterator iterator = list.iterator();
				while (iterator.hasNext())
				{
					ExternalFileItem item = (ExternalFileItem) iterator.next();
					// Default Status
					DownloadState state = DownloadState.DEFAULT;
					// The item's display name is used as the master id; a new DAO is built for
					// each item on the same database.
					Attachment queryData = new FileDownloadDao(database)
							.getByMasterId(item.getDisplayName());

					if (queryData != null)
					{
						// Level 0 maps to DEFAULT, 1 to DOWNLOADING, and any other value, for
						// example 2 or -1, to FINISHED.
						int status = queryData.getLevel();
						if (status == 0)
						{
							state = DownloadState.DEFAULT;	
						}
						else
						{
							state = DownloadState.DOWNLOADING;
							if (status == 1)
							{
								state = DownloadState.DOWNLOADING;
							}
							else
							{
								state = DownloadState.FINISHED;
							}
						}
						item.setSettings(state);
						// File path is copied from the row's token only when a row exists. Items
						// without a row keep their previous path.
						item.setFilePath(queryData.getToken());
					}
					else
					{
						// With no row the item is shown as not downloaded and its file path is
						// left as it was.
						item.setSettings(DownloadState.DEFAULT);
					}
				}
			}
		}
		catch (SQLException exception)
		{
			KunaiException kunaiException = new KunaiException(exception);
			kunaiException.setCode("cbmb_database_00001");
			kunaiException.setDetail(exception.getMessage());
			throw kunaiException;
		}
		finally
		{
			manager.release();
		}
	}

	/**
	 * Delete downloaded files in the given range
	 *
	 * @param begDate .
	 * @param endDate .
	 * @return labels of deleted items.
	 */
	public HashSet deleteMatching(long begDate, long endDate)
	{
		ReferenceCountedDatabase manager = this.provider.getStore();

		HashSet set = new HashSet();
		try
		{
			SQLiteDatabase db = manager.acquire();
			FileDownloadDao dao = new FileDownloadDao(db);
			// The begDate and endDate millisecond values go straight to the DAO, which chooses the
			// rows.
			List list = dao.getExpiredDownloads(begDate, endDate);

			if (!KunaiCommonUtil.isCollectionEmpty(list))
			{
				Iterator item = list.iterator();
				while (item.hasNext())
				{
					Attachment entity = (Attachment) item.next();
					// Checked for each row: while external storage is unmounted no file or row is
					// touched and the returned set stays empty.
					if (FileUtils.isExternalStorageMounted())
					{
						// Delete the File
						String filePath = this.provider.transform(entity.getToken(),
								entity.getSignature(), entity.getLabel());

						// A row is dropped and its label recorded only after the file delete
						// returns true, so a file that could not be deleted keeps its row for a
						// later pass.
						if (FileUtils.deleteFile(filePath))
						{
							dao.deleteByMasterId(entity.getLabel());
							set.add(entity.getLabel());
						}

					}
				}
			}
		}
		catch (Exception e)
		{
			// An exception ends the loop, but labels already deleted before it are still returned.
			Logger.warning(e);
		}
		finally
		{
			manager.release();
		}

		return set;
	}

	/**
	 * Clean up Files Finished Download from Database
	 */
	public void cleanupExpired()
	{
		ReferenceCountedDatabase manager = this.provider.getStore();
		try
		{
			SQLiteDatabase database = manager.acquire();
			FileDownloadDao dao = new FileDownloadDao(database);
			// Unlike deleteMatching, every finished download is removed regardless of date, and
			// nothing is reported back to the caller.
			List finishedList = dao.getFinishedDownloads();
			if (!KunaiCommonUtil.isCollectionEmpty(finishedList))
			{
				Iterator iterator = finishedList.iterator();
				while (iterator.hasNext())
				{
					Attachment entity = (Attachment) iterator.next();
					if (FileUtils.isExternalStorageMounted())
					{
						// Delete the File
						String filePath = this.provider.transform(entity.getToken(),
								entity.getSignature(), entity.getLabel());

						if (FileUtils.deleteFile(filePath))
						{
							dao.deleteByMasterId(entity.getLabel());
						}
					}
				}
			}

		}
		catch (Exception e)
		{
			Logger.warning(e);
		}
		finally
		{
			manager.release();
		}
	}

	// instance variables
	private AppHandler provider;
}
