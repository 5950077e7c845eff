/*
 * Builds the SQL script for the schedule database as one string. In it, every one of 23 tables is
 * first dropped if it exists and then created again: facilities, facility groups and their
 * relations, notifications and confirmed items, schedule events with their customer info, dates,
 * members, follows, repeat rules and repeat exceptions, temporary facilities, access rules, event
 * menus, profiles, pending items, favorites, facility profiles, schedule files, file downloads and
 * search history. getName pairs the script with a database name, and getCreateSql assembles the
 * pieces in a fixed order. Running the script on a database that already holds these tables
 * discards their rows.
 */
package com.cybozu.kunailite.common.database.schema2;

import com.cybozu.kunailite.common.database.schema.DatabaseSchema;

/**
 * スケジュールモジュール用のデータベースクラス
 */
public final class ScheduleDbSchema implements DatabaseSchema {
	/**
	 * コンストラクタ
	 */
	public ScheduleDbSchema() {
	}

	/**
	 * The name is a constant and the class keeps no state. Nothing else in this class names the
	 * database that the getCreateSql script is meant for.
	 */
	@Override
	public String getName() {
		return "schedule.db";
	}

	/**
	 * Each local string holds one table's DROP and CREATE, or the DROP INDEX and CREATE INDEX
	 * statements for it. Six of them (notifications, confirm items, events, facility profile,
	 * schedule file, file downloads) carry their index statements inline. Every fragment ends with
	 * a semicolon, so joining them with plus yields separate statements; losing a trailing
	 * semicolon would fuse two statements into one invalid one. Column lists rely on the comma at
	 * the end of each piece, so a new column needs its own trailing comma unless it is the last
	 * one. A new string is built on each call.
	 */
	@Override
	public String getCreateSql() {
		/**
		 * 施設テーブル作成SQL
		 */
		String createFacilitiesTableSql = "DROP TABLE IF EXISTS tab_cb_facility_facilities;"
				+ "CREATE TABLE tab_cb_facility_facilities ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_display_name VARCHAR(100) NOT NULL,"
				+ "  col_memo TEXT,"
				+ "  col_order INTEGER,"
				+ "  col_code VARCHAR(255),"
				+ "  col_master_id VARCHAR(255),"
				+ "  col_master_version INTEGER);";

		/**
		 * 施設のマスターIDにインデックスを作成するSQL
		 */
		String createFacilitiesMasterIdIndexSql = "DROP INDEX IF EXISTS idx_facilities_master_id;"
				+ "CREATE INDEX idx_facilities_master_id ON tab_cb_facility_facilities(col_master_id);";

		/**
		 * 施設グループテーブル作成SQL
		 */
		String createFacilityGroupsTableSql = "DROP TABLE IF EXISTS tab_cb_facility_facilitygroups;"
				+ "CREATE TABLE tab_cb_facility_facilitygroups ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_name VARCHAR(100) NOT NULL,"
				+ "  col_order INTEGER,"
				+ "  col_master_id VARCHAR(255),"
				+ "  col_master_version INTEGER);";

		/**
		 * 施設グループテーブルのマスターIDにインデックスを作成するSQL
		 */
		String createFacilityGroupsMasterIdIndexSql = "DROP INDEX IF EXISTS idx_facilitygroups_master_id;"
				+ "CREATE INDEX idx_facilitygroups_master_id ON tab_cb_facility_facilitygroups(col_master_id);";

		/**
		 * 施設-施設グループ関係テーブル作成SQL
		 */
		String createFacilityGroupRelationshipTableSql = "DROP TABLE IF EXISTS tab_cb_facility_facilitygrouprelations;"
				+ "CREATE TABLE tab_cb_facility_facilitygrouprelations ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_facility_group_master_id VARCHAR(255) NOT NULL,"
				+ "  col_facility_master_id VARCHAR(255) NOT NULL);";

		/**
		 * 施設-施設グループ関係テーブルのマスターグループIDにインデックスを作成するSQL
		 */
		String createFacilityGroupsRelationshipFacilityGroupMasterIdSql = "DROP INDEX IF EXISTS idx_facilitygrouprelations_facility_group_master_id;"
				+ "CREATE INDEX idx_facilitygrouprelations_facility_group_master_id ON tab_cb_facility_facilitygrouprelations(col_facility_group_master_id);";

		/**
		 * 施設グループ-施設グループ関係テーブル作成SQL
		 */
		String createGroupGroupRelationshipTableSql = "DROP TABLE IF EXISTS tab_cb_facility_groupgrouprelations;"
				+ "CREATE TABLE tab_cb_facility_groupgrouprelations ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_parent_master_id VARCHAR(255) NOT NULL,"
				+ "  col_child_master_id VARCHAR(255) NOT NULL);";

		/**
		 * 施設グループ-施設グループ関係テーブルの親マスターIDにインデックスを作成するSQL
		 */
		String createGroupGroupRelationshipParentColIdSql = "DROP INDEX IF EXISTS idx_groupgrouprelations_parent_master_id;"
				+ "CREATE INDEX idx_groupgrouprelations_parent_master_id ON tab_cb_facility_groupgrouprelations(col_parent_master_id);";

		/**
		 * お知らせテーブル作成SQL
		 */
		String createNotificationsTableSql = "DROP TABLE IF EXISTS tab_cb_notifications;"
				+ "CREATE TABLE tab_cb_notifications ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_item_master_id VARCHAR(255) NOT NULL,"
				+ "  col_module_id VARCHAR(255) NOT NULL,"
				+ "col_module_id_parent VARCHAR(255) NOT NULL,"
				+ "col_is_confirmed INTEGER NOT NULL,"
				+ "  col_confirmed_datetime INTEGER,"
				+ "  col_type INTEGER NOT NULL,"
				+ "  col_subject VARCHAR(100),"
				+ "  col_content VARCHAR(255),"
				+ "  col_sender_name VARCHAR(100),"
				+ "  col_received_datetime INTEGER,"
				+ "  col_master_version INTEGER NOT NULL,"
				+ "col_subject_url VARCHAR(255),"
				+ "col_abstract_url VARCHAR(255),"
				+ "col_sender_url VARCHAR(255),"
				+ "col_sender_id INTEGER,"
				+ "col_attached VARCHAR(100)"
				+ "); "

		/**
		 * お知らせテーブルのマスターIDにインデックスを作成するSQL
		 */
		+ "DROP INDEX IF EXISTS idx_notifications_item_master_id;"
				+ "CREATE INDEX idx_notifications_item_master_id ON tab_cb_notifications(col_item_master_id);";

		/**
		 * 確認済みお知らせテーブル作成SQL
		 */
		String createNotificationconfirmitemsTableSql = "DROP TABLE IF EXISTS tab_cb_notification_confirmitems;"
				+ "CREATE TABLE tab_cb_notification_confirmitems ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "col_item_master_id VARCHAR(255) NOT NULL,"
				+ "col_module_id VARCHAR(255) NOT NULL"
				+ ");"
				+ "DROP INDEX IF EXISTS idx_confirmitems_item_master_id;"
				+ "CREATE INDEX idx_confirmitems_item_master_id ON tab_cb_notification_confirmitems(col_item_master_id);";

		/**
		 * スケジュールイベントテーブル作成SQL
		 */
		String createEventsTableSql = "DROP TABLE IF EXISTS tab_cb_schedule_events;"
				+ "CREATE TABLE tab_cb_schedule_events ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_event_menu VARCHAR(100),"
				+ "  col_title VARCHAR(100),"
				+ "  col_memo TEXT,"
				+ "  col_event_type INTEGER NOT NULL,"
				+ "  col_allday INTEGER NOT NULL,"
				+ "  col_start_only INTEGER NOT NULL,"
				+ "  col_private INTEGER NOT NULL,"
				+ "  col_creator INTEGER,"
				+ "  col_creator_name VARCHAR(100),"
				+ "  col_modifier INTEGER,"
				+ "  col_modifier_name VARCHAR(100),"
				+ "  col_master_id VARCHAR(255),"
				+ "  col_master_version INTEGER, "
				+ "col_timezone VARCHAR(64), "
				+ "col_end_timezone  VARCHAR(64), "
				+ " col_facility_using_purpose VARCHAR(255)"
				+ ");"

		/**
		 * スケジュールイベントテーブルのマスターIDにインデックスを作成するSQL
		 */
		+ "DROP INDEX IF EXISTS idx_events_master_id;"
				+ "CREATE INDEX idx_events_master_id ON tab_cb_schedule_events(col_master_id);";

		/**
		 * スケジュールイベントの飛び先テーブル作成SQL
		 */
		String createEventCustomerInfoTableSql = "DROP TABLE IF EXISTS tab_cb_schedule_eventcustomerinfo;"
				+ "CREATE TABLE tab_cb_schedule_eventcustomerinfo ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_event INTEGER NOT NULL,"
				+ "  col_company_name VARCHAR(100),"
				+ "  col_zip_code VARCHAR(100),"
				+ "  col_physical_address TEXT,"
				+ "  col_map VARCHAR(255),"
				+ "  col_route TEXT,"
				+ "  col_route_time VARCHAR(100),"
				+ "  col_route_fare VARCHAR(100),"
				+ "  col_company_telephone_number VARCHAR(100));";

		/**
		 * スケジュールイベントの飛び先テーブルのイベントIDにインデックスを作成するSQL
		 */
		String createEventCustomerInfoEventColIdIndexSql = "DROP INDEX IF EXISTS idx_customerinfo_event;"
				+ "CREATE INDEX idx_customerinfo_event ON tab_cb_schedule_eventcustomerinfo(col_event);";

		/**
		 * スケジュールイベント日時テーブル作成SQL
		 */
		String createEventDateTimesTableSql = "DROP TABLE IF EXISTS tab_cb_schedule_eventdatetimes;"
				+ "CREATE TABLE tab_cb_schedule_eventdatetimes ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_event INTEGER NOT NULL,"
				+ "  col_start_datetime INTEGER,"
				+ "  col_end_datetime INTEGER" + ");";

		/**
		 * スケジュールイベント日時テーブルのイベントID、開始日時,終了日時にインデックスを作成するSQL
		 */
		String createEventDateTimesStartDateTimeEndDateTimeIndexSql = "DROP INDEX IF EXISTS idx_eventdatetimes_event;"
				+ "DROP INDEX IF EXISTS idx_eventdatetimes_start_datetime_end_datetime;"
				+ "CREATE INDEX idx_eventdatetimes_event ON tab_cb_schedule_eventdatetimes(col_event);"
				+ "CREATE INDEX idx_eventdatetimes_start_datetime_end_datetime ON tab_cb_schedule_eventdatetimes(col_start_datetime, col_end_datetime);";

		/**
		 * スケジュールイベントメンバーテーブル作成SQL
		 */
		String createEventMembersTableSql = "DROP TABLE IF EXISTS tab_cb_schedule_eventmembers;"
				+ "CREATE TABLE tab_cb_schedule_eventmembers ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_event INTEGER NOT NULL,"
				+ "  col_user VARCHAR(255),"
				+ "  col_group VARCHAR(255),"
				+ "  col_facility VARCHAR(255),"
				+ "  col_member_type INTEGER," + "  col_member_name VARCHAR(100),"
				+ "  col_member_order INTEGER NOT NULL" + ");";

		/**
		 * スケジュールイベントメンバーテーブルのイベントID、メンバータイプにインデックスを作成するSQL
		 */
		String createEventMembersEventColIdMemberTypeIndexSql = "DROP INDEX IF EXISTS idx_eventmembers_event;"
				+ "DROP INDEX IF EXISTS idx_eventmembers_member_type;"
				+ "CREATE INDEX idx_eventmembers_event ON tab_cb_schedule_eventmembers(col_event);"
				+ "CREATE INDEX idx_eventmembers_member_type ON tab_cb_schedule_eventmembers(col_member_type);";

		/**
		 * スケジュールイベントフォローテーブル作成テーブルSQL
		 */
		String createEventFollowsTableSql = "DROP TABLE IF EXISTS tab_cb_schedule_eventfollows;"
				+ "CREATE TABLE tab_cb_schedule_eventfollows ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_event INTEGER NOT NULL,"
				+ "  col_content TEXT,"
				+ "  col_creator INTEGER,"
				+ "  col_creator_name VARCHAR(100),"
				+ "  col_create_datetime INTEGER,"
				+ "  col_master_id VARCHAR(255),"
				+ "  col_master_version INTEGER);";

		/**
		 * スケジュールイベントフォローテーブルのイベントIDにインデックスを作成するSQL
		 */
		String createEventFollowsEventColIdIndexSql = "DROP INDEX IF EXISTS idx_eventfollows_event;"
				+ "CREATE INDEX idx_eventfollows_event ON tab_cb_schedule_eventfollows(col_event);";

		/**
		 * スケジュール繰り返し情報テーブル作成SQL
		 */
		String createRepeatInfoTableSql = "DROP TABLE IF EXISTS tab_cb_schedule_repeatinfo;"
				+ "CREATE TABLE tab_cb_schedule_repeatinfo ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_event INTEGER NOT NULL,"
				+ "  col_start_date INTEGER NOT NULL," + "  col_start_time INTEGER,"
				+ "  col_end_date INTEGER," + "  col_end_time INTEGER,"
				+ "  col_repeat_day INTEGER,"
				+ "  col_repeat_type INTEGER" + ");";

		/**
		 * スケジュール繰り返し情報テーブルのイベントIDにインデックスを作成するSQL
		 */
		String createRepeatInfoEventColIdIndexSql = "DROP INDEX IF EXISTS idx_repeatinfo_event;"
				+ "CREATE INDEX idx_repeatinfo_event ON tab_cb_schedule_repeatinfo(col_event);";

		/**
		 * スケジュール繰り返し例外条件テーブル作成SQL
		 */
		String createRepeatExceptsTableSql = "DROP TABLE IF EXISTS tab_cb_schedule_repeatexcepts;"
				+ "CREATE TABLE tab_cb_schedule_repeatexcepts ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_event INTEGER NOT NULL," + "  col_date INTEGER NOT NULL,"
				+ "  col_repeat_condition INTEGER NOT NULL" + ");";

		/**
		 * スケジュール繰り返し例外条件テーブルのイベントID、繰り返し例外条件にインデックスを作成するSQL
		 */
		String createRepeatExceptsEventColIdExceptConditionIdIndexSql = "DROP INDEX IF EXISTS idx_repeatexcepts_event;"
				+ "DROP INDEX IF EXISTS idx_repeatexcepts_repeat_condition;"
				+ "CREATE INDEX idx_repeatexcepts_event ON tab_cb_schedule_repeatexcepts(col_event);"
				+ "CREATE INDEX idx_repeatexcepts_repeat_condition ON tab_cb_schedule_repeatexcepts(col_repeat_condition);";

		/**
		 * スケジュール用一時施設テーブル作成SQL
		 */
		String createTempFacilitiesTableSql = "DROP TABLE IF EXISTS tab_cb_schedule_temp_facilities;"
				+ "CREATE TABLE tab_cb_schedule_temp_facilities ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_event INTEGER," + "  col_eventdatetime INTEGER,"
				+ "  col_facility VARCHAR(255));";

		/**
		 * スケジュールアクセス権限設定テーブル作成SQL
		 */
		String createScheduleAccessAllowsTableSql = "DROP TABLE IF EXISTS tab_cb_schedule_access_allows;"
				+ "CREATE TABLE tab_cb_schedule_access_allows ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "  col_action INTEGER NOT NULL,"
				+ "  col_member_type INTEGER NOT NULL,"
				+ "  col_user VARCHAR(255),"
				+ "  col_group VARCHAR(255),"
				+ "  col_facility VARCHAR(255)" + ");";

		/**
		 * スケジュールイベントメニューテーブル作成SQL
		 */
		String createScheduleEventMenuTableSql = "DROP TABLE IF EXISTS tab_cb_schedule_eventmenus;"
				+ "CREATE TABLE tab_cb_schedule_eventmenus ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_menu VARCHAR(100) NOT NULL" + ");";

		/**
		 * スケジュールプロフィールテーブル作成SQL
		 */
		String createScheduleProfileTableSql = "DROP TABLE IF EXISTS tab_cb_schedule_profiles;"
				+ "CREATE TABLE tab_cb_schedule_profiles ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "  col_start_time_in_day_view INTEGER NOT NULL,"
				+ "  col_end_time_in_day_view INTEGER NOT NULL,"
				+ "  col_event_reserve_unit INTEGER NOT NULL,"
				+ "  col_show_sunday INTEGER NOT NULL,"
				+ "  col_show_group_event INTEGER NOT NULL,"
				+ "  col_register_private_event INTEGER NOT NULL" + ");";

		/**
		 * 保留アイテムテーブル作成SQL
		 */
		String createPendingItems = "DROP TABLE IF EXISTS tab_cb_pending_pendingitems; "
				+ "CREATE TABLE tab_cb_pending_pendingitems( "
				+ "_id INTEGER PRIMARY KEY  NOT NULL, "
				+ "col_create INTEGER NOT NULL, "
				+ "col_action VARCHAR(255) NOT NULL, "
				+ "col_status VARCHAR(255) NOT NULL, "
				+ "col_message TEXT, "
				+ "col_item_xml TEXT, "
				+ "col_master_id VARCHAR(255), "
				+ "col_relative_id VARCHAR(255), "
				+ "col_account_id VARCHAR(255), "
				+ "col_savedraft_type VARCHAR(255), " + "col_operate_type INTEGER );";

		/**
		 * お気に入りテーブル作成SQL
		 */
		String createCbFavoriteTableSql = "DROP TABLE IF EXISTS tab_cb_favorite;"
				+ "CREATE TABLE tab_cb_favorite(  "
				+ " id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ " master_id VARCHAR(255),  "
				+ " module_id VARCHAR(255) NOT NULL,  "
				+ " item VARCHAR(255) NOT NULL,  "
				+ " subject VARCHAR(500),"
				+ " creat_time INTEGER,   "
				+ " version INTEGER," + "UNIQUE(item) );";

		/**
		 *施設プロフィールテーブル作成SQL
		 */
		String createCbFacilityProfileSql = "DROP TABLE IF EXISTS tab_cb_facility_profile;"
				+ "CREATE TABLE tab_cb_facility_profile ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "col_master_id VARCHAR(255),"
				+ "col_master_version INTEGER,"
				+ "col_approval_required INTEGER DEFAULT 0"
				+ ");"
				+ "DROP INDEX IF EXISTS idx_facility_use_purpose;"
				+ "CREATE INDEX idx_facility_use_purpose ON tab_cb_facility_profile(col_master_id);";

		/**
		 * スケジュールファイルテーブル作成SQL
		 */
		String createCbScheduleFileSql = "DROP TABLE IF EXISTS tab_cb_schedule_file;"
				+ "CREATE TABLE tab_cb_schedule_file("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "col_schedule_master_id VARCHAR(255) NOT NULL,"
				+ "col_name VARCHAR(100),"
				+ "col_size INTEGER,"
				+ "col_mime_type VARCHAR(100),"
				+ "col_master_id VARCHAR(255) NOT NULL"
				+ ");"

				+ "DROP INDEX IF EXISTS idx_schedule_file_master_id;"
				+ "CREATE INDEX idx_schedule_file_master_id ON tab_cb_schedule_file(col_master_id);"

				+ "DROP INDEX IF EXISTS idx_schedule_file_parent_master_id;"
				+ "CREATE INDEX idx_schedule_file_parent_master_id ON tab_cb_schedule_file(col_schedule_master_id);";

		/**
		 * 仮添付ファイル依頼テーブル
		 */
		String createFileDownloadTableSql = "DROP TABLE IF EXISTS tab_cb_file_downloads;"
				+ "CREATE TABLE tab_cb_file_downloads ("
				+ "_id INTEGER PRIMARY KEY  NOT NULL , "
				+ "col_application_type INTEGER , "
				+ "col_master_id VARCHAR(255) NOT NULL , "
				+ "col_status INTEGER NOT NULL , "
				+ "col_register_datetime INTEGER NOT NULL , "
				+ "col_downloaded_filepath VARCHAR(255), "
				+ "col_filename VARCHAR(255), "
				+ "col_filesize INTEGER, "
				+ "col_error_message TEXT, "
				+ "col_mime_type VARCHAR(255), "
				+ "col_downloaded_datetime INTEGER);"

				+ "DROP INDEX IF EXISTS idx_file_downloads_master_id;"
				+ "CREATE INDEX idx_file_downloads_master_id ON tab_cb_file_downloads(col_master_id);";

		/**
		 * スケジュールの検索履歴テーブルの作成SQL
		 */
		String createCbScheduleSearchHistory = "DROP TABLE IF EXISTS tab_cb_schedule_searchhistory;"
				+ "CREATE TABLE tab_cb_schedule_searchhistory ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "col_history_ids TEXT NOT NULL UNIQUE);";

		// Each CREATE INDEX must come after the CREATE TABLE of its table, which every pair here
		// keeps; SQLite rejects an index on a table that does not exist yet. The result is one
		// script with many statements, so it has to be run as a script or split at the semicolons;
		// running only its first statement would merely drop the facilities table. The composite
		// index on start and end datetimes serves filters on start, or on start and end together,
		// but not on end alone, since SQLite uses the leading index column first.
		return createFacilitiesTableSql + createFacilitiesMasterIdIndexSql
				+ createFacilityGroupsTableSql + createFacilityGroupsMasterIdIndexSql
				+ createFacilityGroupRelationshipTableSql
				+ createFacilityGroupsRelationshipFacilityGroupMasterIdSql
				+ createGroupGroupRelationshipTableSql
				+ createGroupGroupRelationshipParentColIdSql
				+ createNotificationsTableSql
				+ createNotificationconfirmitemsTableSql
				+ createEventsTableSql
				+ createEventCustomerInfoTableSql
				+ createEventCustomerInfoEventColIdIndexSql
				+ createEventDateTimesTableSql
				+ createEventDateTimesStartDateTimeEndDateTimeIndexSql
				+ createEventMembersTableSql
				+ createEventMembersEventColIdMemberTypeIndexSql
				+ createEventFollowsTableSql
				+ createEventFollowsEventColIdIndexSql + createRepeatInfoTableSql
				+ createRepeatInfoEventColIdIndexSql + createRepeatExceptsTableSql
				+ createRepeatExceptsEventColIdExceptConditionIdIndexSql
				+ createTempFacilitiesTableSql + createScheduleAccessAllowsTableSql
				+ createScheduleEventMenuTableSql + createScheduleProfileTableSql
				+ createPendingItems + createCbFavoriteTableSql
				+ createCbFacilityProfileSql + createCbScheduleFileSql
				+ createFileDownloadTableSql + createCbScheduleSearchHistory;
	}

}
