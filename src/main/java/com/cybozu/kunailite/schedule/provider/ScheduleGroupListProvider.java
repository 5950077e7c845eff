/*
 * Lists users and groups from the base database held by OrganizationRepository as dbHelper. The
 * schedule database is consulted only to read the schedule profile. When that profile's
 * getEndTime() equals "1", listMembers adds the opened group itself as a row, and listByParent
 * puts matching groups ahead of the inherited search results. Every acquire is paired with a
 * release in finally.
 */
package com.cybozu.kunailite.schedule.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.CheckBoxDao;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.database.dao.OrganizationRepository;
import com.cybozu.kunailite.common.provider.OrganizationSource;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleDetail;
import com.cybozu.kunailite.schedule.database.ScheduleProfileDao;

import java.util.ArrayList;
import java.util.List;

public class ScheduleGroupListProvider extends OrganizationRepository implements OrganizationSource {

    /**
     * The schedule-app database from DatabaseManager, read here only through
     * ScheduleProfileDao.loadProfile.
     */
    private ReferenceCountedDatabase scheduleDb;
    
	public ScheduleGroupListProvider(Context context) {
		super(context);
	    scheduleDb = DatabaseManager.getInstance(
                context, AppType.SCHEDULE);
	}

	/**
	 * The fixed ids "-4" to "-1" each map to one CheckBoxDao list: frequent users, frequent
	 * groups, ungrouped groups, and users without groups. Any other id is treated as a group.
	 * folderId must be non-null, and the final int argument is not read.
	 */
	public List listMembers(String folderId, String folderName, String parameter3, boolean isMyGroup, int i) throws KunaiException {
		SQLiteDatabase db = dbHelper.acquire();
		CheckBoxDao checkBox = new CheckBoxDao(db);
		List results = new ArrayList();
		try {
			if (folderId.equals("-4")) {
				results = checkBox.getFrequentUsers();
			}
			else if (folderId.equals("-3")) {
			    results = checkBox.getFrequentGroups(R.drawable.common_organization, "");
			}
			else if (folderId.equals("-2")) {
				results = checkBox.getUngroupedGroups(R.drawable.common_organization, "");
			}
			else if (folderId.equals("-1")) {
				results = checkBox.getUsersWithoutGroups();
			}
			else {
			    // The schedule database is released in its own inner finally right after the
			    // profile read, before the base-database queries continue.
			    SQLiteDatabase sdb = scheduleDb.acquire();
	            ScheduleProfileDao scheduleProfile = new ScheduleProfileDao(sdb);
	            boolean isScheduleEmployee = false;
	            try {
	                ScheduleDetail scheduleProfileBean = (ScheduleDetail) scheduleProfile.loadProfile(null);
	                if (scheduleProfileBean != null && scheduleProfileBean.getEndTime().equals("1")) {
	                    isScheduleEmployee = true;
	                }
	            }
	            finally {
	                scheduleDb.release();
	            }
	            
				String groupId = folderId;
				List facilityFolders;
				// For an ordinary group, the list is its child groups, then the group's own row
				// when the profile flag is set, then its users. For a my-group, only its users are
				// listed and no group row is added.
				if (!isMyGroup) {
					facilityFolders = checkBox.getChildGroups(groupId, R.drawable.common_organization, folderName);
					if (!KunaiCommonUtil.isCollectionEmpty(facilityFolders)) {
						results.addAll(facilityFolders);
					}
					facilityFolders = checkBox.getUsersInGroup(groupId);
				}
				else {
					facilityFolders = checkBox.getUsersInMyGroup(groupId);
				}

				// Add the group itself
				if (isScheduleEmployee && !isMyGroup) {
				    // The row reuses the caller's folder id, name and parameter3, with group id 3.
				    // For example, folder "10" named Sales yields key "10" and value Sales.
				    CheckBoxBean rootGroupBean = new CheckBoxBean();
                    rootGroupBean.setKey(folderId);
                    rootGroupBean.setValue(folderName);
                    rootGroupBean.setExtraA(parameter3);
                    rootGroupBean.setGroupId(3);
                    results.add(rootGroupBean);
				}

				// Add Users
				if (!KunaiCommonUtil.isCollectionEmpty(facilityFolders)) {
					results.addAll(facilityFolders);
				}
			}

		}
		finally {
			dbHelper.release();
		}

		return results;
	}
	
	@Override
	public List listByParent(String parentId) throws KunaiException {
		List searchGroups = super.listByParent(parentId);

		SQLiteDatabase sdb = scheduleDb.acquire();
		SQLiteDatabase db = dbHelper.acquire();
		ScheduleProfileDao scheduleProfile = new ScheduleProfileDao(sdb);
		try {

			boolean isScheduleEmployee = false;
			ScheduleDetail scheduleProfileBean = (ScheduleDetail) scheduleProfile.loadProfile(null);
			if (scheduleProfileBean != null && scheduleProfileBean.getEndTime().equals("1")) {
				isScheduleEmployee = true;
			}

			// Add matching groups first
			if (isScheduleEmployee) {
				CheckBoxDao checkBox = new CheckBoxDao(db);
				List facilityMatches = checkBox.searchGroups(parentId);
				if (!KunaiCommonUtil.isCollectionEmpty(facilityMatches)) {
					searchGroups.addAll(0, facilityMatches);
				}
			}
		}
		finally {
			scheduleDb.release();
			dbHelper.release();
		}

		return searchGroups;
	}

}
