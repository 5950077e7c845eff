/*
 * Serves organization lists and user details from the base database through CheckBoxDao, for
 * callers of OrganizationSource. Each method acquires the base helper set up by DbRepository and
 * releases it in a finally block. listMembers picks its query from the tab id, listGroups merges
 * three group queries in a fixed order and tags the first two with an index, and the detail
 * methods fetch users by id. Only queryByIds wraps SQLException into KunaiException; the other
 * methods let it pass as thrown.
 */
package com.cybozu.kunailite.common.database.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.bean.ContactGroup;
import com.cybozu.kunailite.common.database.CheckBoxDao;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.provider.OrganizationSource;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 組織  */
public class OrganizationRepository extends DbRepository implements
		OrganizationSource
{
	public OrganizationRepository(Context context)
	{
		super(context);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * com.cybozu.kunailite.common.provider.OrganizationSource#listMembers(java.lang
	 * .String, java.lang.String, java.lang.String, boolean, int)
	 */
	@Override
	public List listMembers(String tabId, String tabName, String index,
			boolean isMyGroup, int menuAction) throws KunaiException
	{
		SQLiteDatabase db = this.dbHelper.acquire();
		CheckBoxDao checkBoxDao = new CheckBoxDao(db);

		List result = new ArrayList();

		try
		{
			// Tab ids -4 to -1 each map to one fixed DAO query; any other id is treated as a group
			// id.
			if (tabId.equals("-4"))
			{
				result = checkBoxDao.getFrequentUsers();
			}
			else if (tabId.equals("-3"))
			{
				// The drawable is passed as each group entry's icon, and the empty string stands
				// where the child-group query gets index.
				result = checkBoxDao.getFrequentGroups(
						R.drawable.common_organization, "");
			}
			else if (tabId.equals("-2"))
			{
				result = checkBoxDao.getUngroupedGroups(
						R.drawable.common_organization, "");
			}
			else if (tabId.equals("-1"))
			{
				result = checkBoxDao.getUsersWithoutGroups();
			}
			else
			{
				List listChildGroup = null;
				List list = null;
				// For an ordinary group, child groups come first and then the group's users; for a
				// my-group only its users are listed and listChildGroup stays null.
				if (isMyGroup == false)
				{
					listChildGroup = checkBoxDao.getChildGroups(
							tabId, R.drawable.common_organization, index);
					list = checkBoxDao.getUsersInGroup(tabId);
				}
				else
				{
					list = checkBoxDao.getUsersInMyGroup(tabId);
				}
				// Null or empty sublists are skipped, so result is an empty list rather than null
				// when neither query returns rows.
				if (!KunaiCommonUtil.isCollectionEmpty(listChildGroup))
				{
					result.addAll(listChildGroup);
				}

				if (!KunaiCommonUtil.isCollectionEmpty(list))
				{
					result.addAll(list);
				}
			}
		}
		finally
		{
			this.dbHelper.release();
		}

		return result;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * com.cybozu.kunailite.common.provider.OrganizationSource#listGroups()
	 */
	@Override
	public List listGroups() throws KunaiException
	{
		List glist = new ArrayList();
		// The user id is read from the settings cache that the DbRepository constructor loads.
		String userId = (String) SettingsCache.settings.get("userId");
		SQLiteDatabase db = this.dbHelper.acquire();
		CheckBoxDao checkBoxDao = new CheckBoxDao(db);
		List list;

		try
		{
			list = checkBoxDao.getUserPrimaryGroup(userId,
					R.drawable.common_organization, this.context
							.getString(R.string.groups_primary));

			if (!KunaiCommonUtil.isCollectionEmpty(list))
			{
				for (Iterator it = list.iterator(); it.hasNext();)
				{
					CheckBoxBean bean = (CheckBoxBean) it
							.next();
					// Primary groups are tagged 1 and the user's other groups 2; one primary and
					// two other groups give indexes 1, 2, 2 at the front of the list.
					bean.setIndex(1);
					glist.add(bean);
				}
			}

			list = checkBoxDao.getUserGroupsExcludingPrimary(userId,
					R.drawable.common_organization, this.context
							.getString(R.string.groups_belong));

			if (!KunaiCommonUtil.isCollectionEmpty(list))
			{
				for (Iterator it = list.iterator(); it.hasNext();)
				{
					CheckBoxBean bean = (CheckBoxBean) it
							.next();
					bean.setIndex(2);
					glist.add(bean);
				}
			}

			// My groups are appended last, keeping whatever index the DAO gave them.
			list = checkBoxDao.getMyGroupsWithUsers(
					R.drawable.common_mygroup, this.context
							.getString(R.string.groups_mygroup));

			if (!KunaiCommonUtil.isCollectionEmpty(list))
			{
				glist.addAll(list);
			}
		}
		finally
		{
			this.dbHelper.release();
		}

		return glist;
	}

	public ContactGroup loadDetail(String userId) throws KunaiException
	{
		ContactGroup user;

		SQLiteDatabase db = this.dbHelper.acquire();
		CheckBoxDao checkBoxDao = new CheckBoxDao(db);
		try
		{
			// Both queries run under one acquire, and the detail bean must be non-null for
			// setItems to attach the group names.
			user = checkBoxDao.getUserDetail(userId);
			user.setItems(checkBoxDao
					.getUserGroupNames(userId));
		}
		finally
		{
			this.dbHelper.release();
		}

		return user;
	}

	@Override
	public List listByParent(String parent) throws KunaiException
	{
		SQLiteDatabase db = this.dbHelper.acquire();
		CheckBoxDao checkBoxDao = new CheckBoxDao(db);
		List organizations = new ArrayList();
		try
		{
			// The empty list made above is replaced by the search result.
			organizations = checkBoxDao
					.searchUsers(parent);
		}
		finally
		{
			this.dbHelper.release();
		}
		return organizations;
	}

	/**
	 * User List By Ids
	 *
	 * @param targetIds target Ids
	 * @return List
	 */
	public List queryByIds(String[] targetIds) throws KunaiException
	{
		SQLiteDatabase db = this.dbHelper.acquire();
		CheckBoxDao checkBoxDao = new CheckBoxDao(db);

		List list;
		try
		{
			// targetIds is passed to the DAO unchanged, and only this method maps SQLException to
			// code cbmb_database_00001.
			list = checkBoxDao.getUserDetailsByIds(targetIds);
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


}
