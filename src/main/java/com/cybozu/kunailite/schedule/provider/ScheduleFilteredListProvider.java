/*
 * Narrows the facility lists of ScheduleListProvider. Each FacilityDao query passes true where the
 * parent class passes false. In the masterOnly case and in listGroups, results are cut down to
 * facilities that listFacilitiesWithoutGroup(true) returns from the schedule database. Each method
 * acquires the inherited databases it reads and releases them in finally, so every acquire is
 * paired with a release even when a DAO call throws.
 */
package com.cybozu.kunailite.schedule.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.database.CheckBoxDao;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.schedule.database.FacilityDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleFilteredListProvider extends ScheduleListProvider {

	public ScheduleFilteredListProvider(Context context) {
		super(context);
	}

	/**
	 * With masterOnly, returns only facilities whose ids are both in the base database's group and
	 * in the schedule facility list. Otherwise, "-1" lists ungrouped facilities, and any other id
	 * lists child groups followed by the group's facilities. parentId must be non-null when
	 * masterOnly is false; parameter2, filter and count are not read.
	 */
	public List listMembers(String parentId, String parameter2, String filter, boolean masterOnly, int count) throws KunaiException {
		List<CheckBoxBean> results = null;
	    SQLiteDatabase sdb = scheduleDb.acquire();
	    FacilityDao scheduleFacility = new FacilityDao(sdb);
	    CheckBoxDao baseFacility = new CheckBoxDao(baseDb.acquire());
	    results = new ArrayList<CheckBoxBean>();
	    try {
    		if (masterOnly) {
    			// The intersection keeps the schedule list's order. For example, group ids [f1,
    			// f3] checked against schedule facilities f1, f2, f3 give [f1, f3], which are then
    			// resolved to beans by listFacilitiesByMasterIds.
    			List facilitiesInGroup = baseFacility.getFacilityIdsInGroup(parentId);
    			List filteredFacilities = new ArrayList();
    			List scheduleFacilities = scheduleFacility.listFacilitiesWithoutGroup(true);
    			Iterator itr = scheduleFacilities.iterator();
    			while (itr.hasNext()) {
    				CheckBoxBean facility = (CheckBoxBean) itr.next();
    				String fId = facility.getKey();
    				if (facilitiesInGroup.contains(fId)) {
    					filteredFacilities.add(((CheckBoxBean) facility).getKey());
    				}
    			}
    			// This replaces the empty list created above, so the method returns whatever the
    			// DAO returns for these ids.
    			results = scheduleFacility.listFacilitiesByMasterIds(filteredFacilities);
    		}
    		else {
    			if (parentId.equals("-1")) {
    				results = scheduleFacility.listFacilitiesWithoutGroup(true);
    			}
    			else {
    				String groupId = parentId;

    				// Child groups are added first so sub-groups come before the group's own
    				// facilities. Empty results are skipped by isCollectionEmpty.
    				List childGroups = scheduleFacility.listChildGroups(groupId);
    				if (!KunaiCommonUtil.isCollectionEmpty(childGroups)) {
    					results.addAll(childGroups);
    				}

    				List childFacilities = scheduleFacility.listFacilitiesInGroup(groupId, true);
    				if (!KunaiCommonUtil.isCollectionEmpty(childFacilities)) {
    					results.addAll(childFacilities);
    				}
    			}
    		}

    	}
        finally {
            baseDb.release();
            scheduleDb.release();
        }

	    return results;
    }

    /**
     * Returns the facility my-groups that hold at least one facility known to the schedule
     * database, followed by every ungrouped group without filtering.
     */
    public List listGroups() throws KunaiException {
        ArrayList results = new ArrayList();
        SQLiteDatabase sdb = scheduleDb.acquire();
        SQLiteDatabase db = baseDb.acquire();
        CheckBoxDao checkBox = new CheckBoxDao(db);
        FacilityDao scheduleFacility = new FacilityDao(sdb);
        String uid = (String) SettingsCache.settings.get("userId");
        try {
            List myGroups = checkBox.getFacilityMyGroups(R.drawable.common_organization, context.getString(R.string.groups_mygroup));
            if (!KunaiCommonUtil.isCollectionEmpty(myGroups)) {

                // Filter mygroups with facilities in app
                List facilitiesInApp = scheduleFacility.listFacilitiesWithoutGroup(true);
                // For each my-group, its facility ids are fetched once and the app's facilities
                // are scanned up to the first match. For example, a group holding [f2] is kept
                // when f2 is in the app list and dropped when it is not. This costs one
                // base-database query per my-group.
                for (int i = 0; i < myGroups.size(); i++) {

                    CheckBoxBean myGroup = (CheckBoxBean) myGroups.get(i);

                    boolean containsFacilities = false;
                    List facilitiesInGroup = checkBox.getFacilityIdsInGroup(myGroup.getKey());
                    Iterator itr = facilitiesInApp.iterator();
                    while (itr.hasNext()) {
                        String collabId = ((CheckBoxBean) itr.next()).getKey();
                        if (facilitiesInGroup.contains(collabId)) {
                            containsFacilities = true;
                            break;
                        }
                    }

                    if (containsFacilities) {
                        ((ArrayList) results).add(myGroup);
                    }
                }
            }

            // Add ungrouped groups
            List ungroupedGroups = scheduleFacility.listUngroupedGroups();
            // Ungrouped groups are appended after the filtered my-groups and are not checked
            // against the app's facilities.
            if (!KunaiCommonUtil.isCollectionEmpty(ungroupedGroups)) {
                ((ArrayList) results).addAll(ungroupedGroups);
            }
        }
        finally {
            baseDb.release();
            scheduleDb.release();
        }
        return results;
    }

	/**
	 * Searches with the true flag, passing parentId as the search argument. Only the schedule
	 * database is opened here.
	 */
	public List listByParent(String parentId) throws KunaiException {
		SQLiteDatabase sdb = scheduleDb.acquire();
		FacilityDao scheduleFacility = new FacilityDao(sdb);
		List searchGroups = new ArrayList();
		try {
			searchGroups = scheduleFacility.searchFacilities(parentId, true);
		}
		finally {
			scheduleDb.release();
		}
		return searchGroups;
	}


}
