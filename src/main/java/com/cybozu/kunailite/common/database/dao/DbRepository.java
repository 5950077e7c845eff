package com.cybozu.kunailite.common.database.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.database.ApplicationInfoDao;
import com.cybozu.kunailite.common.bean.ItemQuery;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.CalendarEventType;
import com.cybozu.kunailite.common.database.ApplicationDao;
import com.cybozu.kunailite.common.database.HolidayDao;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.event.BeanCallback;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.launcher.LaunchHelper;

import java.util.List;

/** Database repository */
public abstract class DbRepository
{
	/**
	 * コンストラクタ
	 *
	 * @param context context
	 */
	public DbRepository(Context context)
	{
		// dbHelper always holds the BASE database. Each acquire() on it must be matched by exactly
		// one release(), and every method here does that in a finally block.
		this.context = context;
		// Create a reference to database
		this.dbHelper = DatabaseManager.getInstance(this.context,
				AppType.BASE);
		// The cache is loaded here so subclasses can read SettingsCache.values directly, as
		// OrganizationRepository.listGroups does for the user id.
		SettingsCache.ensureLoaded(this.context);
	}

	/** Check Exists by Resource */
	public boolean existsResource(int resId) throws KunaiException
	{
		return exists(context.getString(resId));
	}

	/**
	 * Check Exists
	 *
	 * @param moduleId module id
	 * @return is exists
	 */
	public boolean exists(String moduleId) throws KunaiException
	{
		boolean isExists;
		// acquire() sits before the try, so release() in finally only runs for a handle that was
		// actually taken.
		SQLiteDatabase db = this.dbHelper.acquire();
		try
		{
			// The answer comes from ApplicationInfoDao when LaunchHelper.isApiAtLeast130 holds,
			// otherwise from ApplicationDao. The DAO result is returned unchanged.
			if (LaunchHelper.isApiAtLeast130(this.context))
			{
				isExists = new ApplicationInfoDao(db).hasNoEnabledApp(moduleId);
			}
			else
			{
				isExists = new ApplicationDao(db).isEnabled(moduleId);
			}
		}
		catch (SQLException e)
		{
			// Only SQLException is wrapped, as code cbmb_database_00001 with the SQL message as
			// detail. Other runtime exceptions pass through as they are.
			KunaiException ie = new KunaiException(e);
			ie.setCode("cbmb_database_00001");
			ie.setDetail(e.getMessage());
			throw ie;
		}
		finally
		{
			this.dbHelper.release();
		}

		return isExists;
	}

	/**
	 * Exists App Notification
	 *
	 * @return is exists
	 */
	protected boolean existsAppNotification() throws KunaiException
	{
		return exists(this.context.getString(R.string.app_notification));
	}

	/**
	 * リスナーに結果を渡す
	 *
	 * @param result モデル通知結果
	 */
	protected void dispatchResult(final ItemQuery result)
	{
		// With no listener set, the result is dropped without notice.
		if (this.listener != null)
		{
			this.listener.onBean(result);
		}
	}

	/**
	 * リスナーに通知を渡す
	 *
	 * @param appIconId アプリアイコンリソースID
	 * @param appNameId アプリ表示名リソースID
	 * @param startup 状態
	 */
	protected void dispatchNotification(final int appIconId,
			final int appNameId, final int startup)
	{
		// Thread.interrupted() also clears the interrupt flag. An interrupted worker skips this
		// one notification and then runs on with the flag reset.
		if (this.listener != null && !Thread.interrupted())
		{
			this.listener.onBean(new ItemQuery(h.a(
					this.context, appIconId, appNameId), startup));
		}
	}

	/**
	 * モデル呼び出しのリスナーをセットします
	 *
	 * @param l リスナ({@code BeanCallback})
	 */
	public void setListener(BeanCallback l)
	{
		this.listener = l;
	}

	/* Database Reference */

	/**
	 * 祝日の取得処理
	 *
	 * @param starDate      start date
	 * @param type          Event type
	 * @return 			      祝日情報リスト
	 */
	public List queryFiltered(String starDate, CalendarEventType type)
			throws KunaiException
	{
		// The three holiday queries differ only in the HolidayDao method called. Each holds the
		// BASE handle for just that one call.
		SQLiteDatabase db = this.dbHelper.acquire();
		HolidayDao holidayDao = new HolidayDao(db);

		List list;
		try
		{
			list = holidayDao.getHolidays(starDate, type);
		}
		catch (SQLException e)
		{
			KunaiException ie = new KunaiException(e);
			ie.setCode("cbmb_database_00001");
			ie.setDetail(e.getMessage());
			throw ie;
		}
		finally
		{
			this.dbHelper.release();
		}
		return list;
	}

	/**
	 * 祝日の取得処理
	 *
	 * @param starDate      start date
	 * @param endDate       end date
	 * @param type          Event type
	 * @return 			      祝日情報リスト
	 */
	public List queryFilteredBy(String starDate, String endDate,
			CalendarEventType type) throws KunaiException
	{
		SQLiteDatabase db = this.dbHelper.acquire();
		HolidayDao holidayDao = new HolidayDao(db);

		List list;
		try
		{
			list = holidayDao.getHolidaysInRangeByType(starDate, endDate, type);
		}
		catch (SQLException e)
		{
			KunaiException ie = new KunaiException(e);
			ie.setCode("cbmb_database_00001");
			ie.setDetail(e.getMessage());
			throw ie;
		}
		finally
		{
			this.dbHelper.release();
		}
		return list;
	}

	/**
	 * 祝日の取得処理
	 *
	 * @param starDate      start date
	 * @param endDate       end date
	 * @return 			      祝日情報リスト
	 */
	public List queryByPair(String starDate, String endDate)
			throws KunaiException
	{
		SQLiteDatabase db = this.dbHelper.acquire();
		HolidayDao holidayDao = new HolidayDao(db);

		List list;
		try
		{
			list = holidayDao.getHolidaysInRange(starDate, endDate);
		}
		catch (SQLException e)
		{
			KunaiException ie = new KunaiException(e);
			ie.setCode("cbmb_database_00001");
			ie.setDetail(e.getMessage());
			throw ie;
		}
		finally
		{
			this.dbHelper.release();
		}

		return list;
	}

	/** Reference to database access object class */
	protected ReferenceCountedDatabase dbHelper;

	/** アプリコンテキスト */
	protected Context context = null;

	/** データ取得時通知用リスナー */
	private BeanCallback listener = null;
}
