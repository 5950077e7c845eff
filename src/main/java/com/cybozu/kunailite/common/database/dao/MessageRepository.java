/*
 * Reads and writes favorite rows through FavoriteDao in one of three per-app databases, chosen by
 * a type prefix string. The type starts as the constructor's appType and is replaced by the
 * message body each time saveMessage runs. Later calls to updateField, existsMessage and listAll
 * therefore use whichever database the last save picked. countAll ignores the type and sums over
 * all three databases. SQLite errors are rethrown as KunaiException with code cbmb_database_00001.
 */
package com.cybozu.kunailite.common.database.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.Message2;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.FavoriteDao;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;

import java.util.List;

/** メッセージ */
public class MessageRepository extends DbRepository
{
	public MessageRepository(Context context, String appType)
	{
		super(context);
		this.type = appType;

	}

	/**
	 * Compares type with the MESSAGE, SCHEDULE and MAIL prefixes in that order and returns null
	 * when none match, so type must hold one of those prefixes before any method that calls this.
	 */
	private ReferenceCountedDatabase resolveDatabase()
	{
		if (AppType.MESSAGE.getPrefix().equals(type))
		{
			return DatabaseManager.getInstance(this.context, AppType.MESSAGE);

		}
		if (AppType.SCHEDULE.getPrefix().equals(type))
		{
			return DatabaseManager.getInstance(this.context, AppType.SCHEDULE);
		}
		if (AppType.MAIL.getPrefix().equals(type))
		{
			return DatabaseManager.getInstance(this.context, AppType.MAIL);
		}
		return null;
	}

	public long saveMessage(Message2 msg) throws KunaiException
	{
		long uid = 0L;
		// The message body is taken as the type prefix, and it stays set on this instance for
		// every later call.
		this.type = msg.getBody();
		ReferenceCountedDatabase acquire = resolveDatabase();
		try
		{
			SQLiteDatabase db = acquire.acquire();
			FavoriteDao dao = new FavoriteDao(db);
			// The value that insertFavorite returns becomes the method's result.
			uid = dao.insertFavorite(msg);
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
			acquire.release();
		}
		return uid;
	}

	public void updateField(String fav_module, String id)
			throws KunaiException
	{
		ReferenceCountedDatabase acquire = resolveDatabase();
		try
		{
			SQLiteDatabase db = acquire.acquire();
			FavoriteDao dao = new FavoriteDao(db);
			// Deletes the row matching both the module and the item id rather than changing a
			// field.
			dao.deleteByModuleAndItem(fav_module, id);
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
			acquire.release();
		}
	}

	public boolean existsMessage(String id) throws KunaiException
	{
		boolean result = false;
		ReferenceCountedDatabase acquire = resolveDatabase();
		try
		{
			SQLiteDatabase db = acquire.acquire();
			FavoriteDao dao = new FavoriteDao(db);
			// Only the id is passed, so the check is scoped to the database chosen by the current
			// type.
			result = dao.isFavorite(id);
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
			acquire.release();
		}
		return result;
	}

	public List listAll() throws KunaiException
	{
		List result = null;
		ReferenceCountedDatabase acquire = resolveDatabase();
		try
		{
			SQLiteDatabase db = acquire.acquire();
			FavoriteDao dao = new FavoriteDao(db);
			result = dao.getAllItems();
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
			acquire.release();
		}
		return result;
	}

	public int countAll() throws KunaiException
	{
		int counter = 0;
		

		// Each database is acquired and released in turn, so only one is held at a time; counts of
		// 3, 0 and 5 give 8, and an SQLException in any of them throws and discards the partial
		// sum.
		for (AppType appType : new AppType[] { AppType.MESSAGE,
				AppType.SCHEDULE, AppType.MAIL })
		{
			ReferenceCountedDatabase acquire = DatabaseManager.getInstance(
					this.context, appType);
			try
			{
				SQLiteDatabase db = acquire.acquire();
				FavoriteDao dao = new FavoriteDao(db);
				counter += dao.count2();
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
				// 解放
				acquire.release();
			}
		}
		return counter;
	}

	private String type = null;
}
