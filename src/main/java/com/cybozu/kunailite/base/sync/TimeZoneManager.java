/*
 * Keeps a local copy of the server's time zone regions and timezone version in the base database,
 * and maps a Calendar's zone to an ID taken from that copy. needsTimeZoneUpdate decides from saved
 * settings whether zone handling applies. syncTimeZones fetches the server's version and, when it
 * differs from the stored one, replaces the region list first and the version after it.
 * resolveTimeZoneId syncs first when h.e holds for the stored version. It then returns the zone's
 * own ID, an entry from RegionDao.getEtcGmtZones with the same raw offset, or Asia/Tokyo. Every
 * database access acquires the shared reference-counted connection and releases it in a finally
 * block.
 */
package com.cybozu.kunailite.base.sync;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import helper.ApiParameterWriter;

import com.cybozu.kunailite.base.parser.ResponseParser;
import com.cybozu.kunailite.base.services.UserDataService;
import com.cybozu.kunailite.base.database.RegionDao;
import com.cybozu.kunailite.base.database.TimezoneVersionDao;
import com.cybozu.kunailite.base.model.PathBuilder;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * タイムゾーンを管理するクラスです。
 *
 */
public final class TimeZoneManager {

    /** コンテキスト */
    private Context context;

    /**
     * The shared base-database handle from DatabaseManager; each acquire must be matched by
     * exactly one release.
     */
    private ReferenceCountedDatabase dbConnection;

    public TimeZoneManager(Context context) {
        this.context = context;
        this.dbConnection = DatabaseManager.getInstance(context, AppType.BASE);
    }

    /**
     * Reads the stored timezone version inside one acquire/release pair, turning any SQLException
     * into a KunaiException with a database error code.
     */
    private String getStoredVersion() {
        try {
            SQLiteDatabase db = this.dbConnection.acquire();
            TimezoneVersionDao versionDao = new TimezoneVersionDao(db);
            try {
                return versionDao.getVersion();
            } catch (SQLException sqlex) {
                KunaiException ex = new KunaiException(sqlex);
                ex.setCode("cbmb_database_00001");
                ex.setDetail(sqlex.getMessage());
                throw ex;
            } finally {
                this.dbConnection.release();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean needsTimeZoneUpdate() {
        String product = h.b("kunai_system_setting",
                "product", "", this.context);
        String version = h.b("kunai_system_setting",
                "version", "", this.context);
        boolean isGaroonProduct = "Garoon".equals(product);
        boolean hasVersion3_5_0Plus = false;
        boolean isNewType = false;
        // The version comparison runs only when h.e returns false for the saved version; otherwise
        // that condition stays false.
        if (!h.e(version)) {
            hasVersion3_5_0Plus = !LaunchHelper.isVersionLower(version, "3.5.0");
        }
        int connectionType = h.a("kunai_login_info",
                "connection_new_type", -1,
                this.context);
        if (connectionType == 4) {
            isNewType = true;
        }
        // For example, product Garoon with version 3.4.0 and connection type 4 gives true through
        // isNewType. Garoon with 3.5.1 and type -1 also gives true. Any other product gives false.
        return isGaroonProduct && (hasVersion3_5_0Plus || isNewType);

    }

    public void syncTimeZones() {
        try {
            UserDataService service = new UserDataService(this.context);
            XmlElement request = new XmlElement("BaseGetTimezoneVersion");
            // リクエストXMLにパラメータを付加
            ApiParameterWriter.write("parameters", request, service,
                    "BaseGetTimezoneVersion");
            // Receive and parse server response.
            List elements = h.b(
                    service.executeRequest(request, 0)).getChildren();
            // Keeps its initial value when no child element is named timezone_version; only the
            // first matching child is used.
            String timezoneVersion = "";
            if (!KunaiCommonUtil.isCollectionEmpty(elements)) {
                Iterator itr = elements.iterator();
                XmlElement element = null;
                while (itr.hasNext()) {
                    element = (XmlElement) itr.next();
                    if ("timezone_version".equals(element
                            .getName())) {
                        timezoneVersion = element.getText();
                        break;
                    }
                }
            }
            String storedVersion = getStoredVersion();
            // Regions are fetched only when the server version differs from the stored one, so
            // repeat calls with no server change cost just the version request.
            if (h.e(timezoneVersion) || timezoneVersion.equals(storedVersion)) {
                return;
            }
            request = new XmlElement("BaseGetRegionsList");
            // リクエストXMLにパラメータを付加
            ApiParameterWriter.write("parameters",
                    request, service,
                    "BaseGetRegionsList");

            XmlElement responseRoot = h.b(service.executeRequest(
                    request, 0));
            ResponseParser parser = new ResponseParser();

            List regions = parser.getRegionsAndCities(responseRoot);
            SQLiteDatabase db = this.dbConnection.acquire();
            RegionDao regionDao = new RegionDao(db);
            try {
                // The clear and all the inserts share one transaction. An exception skips
                // setTransactionSuccessful before the transaction is ended in finally.
                db.beginTransaction();
                regionDao.clear();
                if (!KunaiCommonUtil.isCollectionEmpty(regions)) {
                    // A region whose path is not an ID known to java.util.TimeZone is dropped, so
                    // every stored region can be turned into a TimeZone.
                    List availableIds = Arrays.asList(TimeZone
                            .getAvailableIDs());
                    Iterator itr = regions.iterator();
                    while (itr.hasNext()) {
                        PathBuilder region = (PathBuilder) itr
                                .next();
                        if (availableIds.contains(region.getPath())) {
                            regionDao.insertRegion(region);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLException sqlex) {
                KunaiException ex = new KunaiException(sqlex);
                ex.setCode("cbmb_database_00001");
                ex.setDetail(sqlex.getMessage());
                throw ex;
            } finally {
                KunaiCommonUtil.endTransactionIfActive(db);
                this.dbConnection.release();
            }
            // The version is written only after the regions commit. If storing the regions failed,
            // the old version remains and the next sync retries instead of matching and returning
            // early.
            db = this.dbConnection.acquire();
            TimezoneVersionDao versionDao = new TimezoneVersionDao(db);
            try {
                db.beginTransaction();
                versionDao.clear();
                versionDao.insertVersion(timezoneVersion);
                db.setTransactionSuccessful();
            } catch (SQLException sqlex) {
                KunaiException ex = new KunaiException(sqlex);
                ex.setCode("cbmb_database_00001");
                ex.setDetail(sqlex.getMessage());
                throw ex;
            } finally {
                KunaiCommonUtil.endTransactionIfActive(db);
                this.dbConnection.release();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public String resolveTimeZoneId(Calendar calendar) {
        try {
            // When h.e holds for the stored version, a full sync runs before the region lookup.
            String storedVersion = getStoredVersion();
            if (h.e(storedVersion)) {
                syncTimeZones();
            }
            TimeZone timeZone = calendar.getTimeZone();
            String id = timeZone.getID();

            SQLiteDatabase db = this.dbConnection.acquire();
            RegionDao regionDao = new RegionDao(db);
            boolean isNew = false;
            try {
                isNew = regionDao.isNewRegion(id);
            } catch (SQLException sqlex) {
                KunaiException ex = new KunaiException(sqlex);
                ex.setCode("cbmb_database_00001");
                ex.setDetail(sqlex.getMessage());
                throw ex;
            } finally {
                this.dbConnection.release();
            }

            // When isNewRegion is true for the zone's ID, that ID is returned unchanged.
            if (isNew) {
                return timeZone.getID();
            }
            db = this.dbConnection.acquire();
            regionDao = new RegionDao(db);
            List list;
            try {
                list = regionDao.getEtcGmtZones();
            } catch (SQLException sqlex) {
                KunaiException ex = new KunaiException(sqlex);
                ex.setCode("cbmb_database_00001");
                ex.setDetail(sqlex.getMessage());
                throw ex;
            } finally {
                this.dbConnection.release();
            }

            // Returns the first listed zone whose raw offset equals the calendar zone's. Raw
            // offset ignores daylight saving, so a zone at UTC-5 matches a -5 hour entry even
            // during summer time.
            if (!KunaiCommonUtil.isCollectionEmpty(list)) {
                String str = null;
                Iterator itr = list.iterator();
                while (itr.hasNext()) {
                    str = (String) itr.next();
                    if (timeZone.getRawOffset() == KunaiCommonUtil
                            .getTimeZoneByName(str).getRawOffset()) {
                        return str;
                    }
                }
            }

            // Reached when the list was empty or no raw offset matched.
            return "Asia/Tokyo";
        } catch (Throwable thrown) {
            // Rethrows the caught Throwable unchanged, so callers see the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows checked exceptions without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
