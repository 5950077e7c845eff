/*
 * Supplies facility groups and facilities. Facility data is read through FacilityDao on the
 * schedule-app database, and my-group membership through CheckBoxDao on the base database. Both
 * handles are obtained from DatabaseManager in the constructor and kept in protected fields that
 * subclasses reuse. Each method acquires what it reads and releases it in finally, base before
 * schedule. FacilityDao calls here pass false for their flag.
 */
package com.cybozu.kunailite.schedule.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.CheckBoxDao;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.provider.OrganizationSource;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.schedule.database.FacilityDao;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListProvider extends DbRepository implements OrganizationSource {

    /**
     * Each acquire in this class is matched by exactly one release in a finally block; subclasses
     * follow the same pairing.
     */
    protected ReferenceCountedDatabase scheduleDb;
    protected ReferenceCountedDatabase baseDb;

	public ScheduleListProvider(Context context) {
		super(context);
		scheduleDb = DatabaseManager.getInstance(context, AppType.SCHEDULE);
		baseDb = DatabaseManager.getInstance(context, AppType.BASE);
	}

	@Override
    public List listMembers(String parentId, String parameter2, String filter, boolean masterOnly, int count) throws KunaiException {
	    SQLiteDatabase sdb = scheduleDb.acquire();
        FacilityDao scheduleFacility = new FacilityDao(sdb);
        CheckBoxDao baseFacility = new CheckBoxDao(baseDb.acquire());
        List results = new ArrayList();
        try {
            if (masterOnly) {
                // Group ids from the base database are passed straight through, without checking
                // them against the schedule facility list as the filtered subclass does.
                results = scheduleFacility.listFacilitiesByMasterIds(baseFacility.getFacilityIdsInGroup(parentId));
            }
            else {
                if (parentId.equals("-1")) {
                    // ungrouped facility group
                    results = scheduleFacility.listFacilitiesWithoutGroup(false);
                }
                else {
                    String groupId = parentId;
                    List childGroups = scheduleFacility.listChildGroups(groupId);
                    if (!KunaiCommonUtil.isCollectionEmpty(childGroups)) {
                        results.addAll(childGroups);
                    }

                    // Facilities are appended after child groups, so for a group with sub-group G
                    // and facility F the result is [G, F].
                    List childFacilities = scheduleFacility.listFacilitiesInGroup(groupId, false);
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

    @Override
    public List listGroups() throws KunaiException {
        List results = new ArrayList();
        SQLiteDatabase sdb = scheduleDb.acquire();
        SQLiteDatabase db = baseDb.acquire();
        FacilityDao facility = new FacilityDao(sdb);
        CheckBoxDao checkBox = new CheckBoxDao(db);
        String uid = (String) SettingsCache.settings.get("userId");
        try {
            List myGroups = checkBox.getFacilityMyGroups(R.drawable.common_organization, context.getString(R.string.groups_mygroup));
            if (!KunaiCommonUtil.isCollectionEmpty(myGroups)) {
                ((ArrayList) results).addAll(myGroups);
            }

            // Ungrouped
            List ungroupedGroups = facility.listUngroupedGroups();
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

    @Override
    public List listByParent(String parentId) throws KunaiException {
        SQLiteDatabase sdb = scheduleDb.acquire();
        FacilityDao scheduleFacility = new FacilityDao(sdb);
        List searchGroups = new ArrayList();
        try {
            searchGroups = scheduleFacility.searchFacilities(parentId, false);
        }
        finally {
            scheduleDb.release();
        }

        return searchGroups;
    }

}
