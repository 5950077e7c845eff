/*
 * Builds the SQL script for the workflow database. It covers petitions with their folders, allowed
 * operations, detail items and item files, route steps and their processors, and proxy approver
 * types, plus pending items, notifications with confirmed items, file downloads and send-back
 * steps. Workflow tables use uppercase column names and link rows through PETITION_ID, ITEM_ID and
 * ROUTE_STEP_ID strings rather than the integer ID keys, while the shared tables use the col_
 * prefix and _id. Every table is dropped if it exists and then created, so running the script
 * clears existing rows.
 */
package com.cybozu.kunailite.common.database.schema2;

import com.cybozu.kunailite.common.database.schema.DatabaseSchema;

/**
 * Holds no fields; each call to getCreateSql builds the same string again.
 */
public final class WorkflowDbSchema implements DatabaseSchema
{
    public WorkflowDbSchema()
    {
    }

    /**
     * The name is a constant, and nothing else in this class names the database that the script
     * below is meant for.
     */
    @Override
    public String getName()
    {
        return "workflow.db";
    }

    /**
     * Each local string bundles one table's DROP and CREATE with the DROP INDEX and CREATE INDEX
     * statements for it, so an index always follows its table inside the same string. Every piece
     * ends in a semicolon, and each column fragment ends in a comma except the last, so editing a
     * column list means keeping that comma pattern. Indexes cover APPLIED_DATETIME and PETITION_ID
     * on petitions, PETITION_ID and FOLDER_TYPE on folders, PETITION_ID on operations, items and
     * route steps, ITEM_ID on item files, and ROUTE_STEP_ID on processors. The proxy,
     * pending-items and send-back-step tables get none.
     */
    @Override
    public String getCreateSql()
    {


        /**
         * 申請書テーブル作成SQL
         */
        String createPetitionTableSql = "DROP TABLE IF EXISTS kunai_workflow_petitions;"
                + "CREATE TABLE kunai_workflow_petitions(" + "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  PETITION_ID VARCHAR(100) NOT NULL," + " SERIAL_NUMBER VARCHAR(100),"
                + "    TITLE VARCHAR(100) NOT NULL,  " + " URGENT BOOLEAN NOT NULL,  "
                + " STATUS VARCHAR(100) NOT NULL," + "  STATUS_TYPE INTEGER NOT NULL,"
                + "  APPLICANT_ID VARCHAR(100) NOT NULL," + "    APPLICANT_NAME VARCHAR(100),  "
                + " APPLIED_DATETIME INTEGER NOT NULL," + " PROXY_APPLICANT_NAME VARCHAR(100),"
                + " PROCESSING_STEP_ID  VARCHAR(255)," + "  VERSION VARCHAR(100) NOT NULL);"

        /**
         * 申請書の申請日時、マスターIDにインデックスを作成するSQL
         */
        + "DROP INDEX IF EXISTS idx_petitions_applied_datetime;"
                + "DROP INDEX IF EXISTS idx_petitions_master_id;"
                + "CREATE INDEX idx_petitions_applied_datetime ON kunai_workflow_petitions(APPLIED_DATETIME);"
                + "CREATE INDEX idx_petitions_master_id ON kunai_workflow_petitions(PETITION_ID);";

        /**
         * 申請書フォルダテーブルSQL
         */
        String createPetitonFolderTableSql = "DROP TABLE IF EXISTS kunai_workflow_petition_folder;"
                + "CREATE TABLE kunai_workflow_petition_folder(" + " ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  PETITION_ID VARCHAR(100) NOT NULL," + " FOLDER_TYPE INTEGER NOT NULL);"

        /**
         * 申請書フォルダテーブルの申請書ID,フォルダタイプにインデックスを作成するSQL
         */
        + "DROP INDEX IF EXISTS idx_folderrelations_petition;"
                + "DROP INDEX IF EXISTS idx_folderrelations_folder_type;"
                + "CREATE INDEX idx_folderrelations_petition ON kunai_workflow_petition_folder(PETITION_ID);"
                + "CREATE INDEX idx_folderrelations_folder_type ON kunai_workflow_petition_folder(FOLDER_TYPE);";

        /**
         * 申請書権限テーブルSQL
         */
        String createPetitionOperationsTableSql = "DROP TABLE IF EXISTS kunai_workflow_petitions_operations;"
                + "CREATE TABLE kunai_workflow_petitions_operations(" + "   ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  PETITION_ID VARCHAR(100) NOT NULL," + " OPERATIONS_TYPE INTEGER NOT NULL);"

        /**
         * 申請書権限テーブルの申請書IDにインデックスを作成するSQL
         */
        + "DROP INDEX IF EXISTS idx_petitionoperations_petition;"
                + "CREATE INDEX idx_petitionoperations_petition ON kunai_workflow_petitions_operations(PETITION_ID);";

        /**
         * 明細項目テーブルSQL
         */
        String createItemTableSql = "DROP TABLE IF EXISTS kunai_workflow_items;"
                + "CREATE TABLE kunai_workflow_items(" + " ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  PETITION_ID VARCHAR(100) NOT NULL," + " NAME VARCHAR(100),  "
                + "  TYPE INTEGER NOT NULL," + " VALUE TEXT,  "
                + "  RIGHT_ALIGN INTEGER NOT NULL);"

        /**
         * 明細項目テーブルの申請書IDにインデックスを作成するSQL
         */
        + "DROP INDEX IF EXISTS idx_items_petition;"
                + "CREATE INDEX idx_items_petition ON kunai_workflow_items(PETITION_ID);";

        /**
         * 明細項目ファイルテーブルSQL
         */
        String createItemFilesTableSql = "DROP TABLE IF EXISTS kunai_workflow_files_item;"
                + "CREATE TABLE kunai_workflow_files_item(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " ITEM_ID VARCHAR(100) NOT NULL," + "     PETITION_ID VARCHAR(100) NOT NULL,"
                + "     FILE_ID VARCHAR(100) NOT NULL," + "     NAME VARCHAR(255) NOT NULL,"
                + " SIZE INTEGER NOT NULL," + " MIME_TYPE VARCHAR(255) NOT NULL);"

        /**
         * 明細項目ファイルテーブルの明細項目IDにインデックスを作成するSQL
         */
        + "DROP INDEX IF EXISTS idx_itemfiles_item;"
                + "CREATE INDEX idx_itemfiles_item ON kunai_workflow_files_item(ITEM_ID);";

        /**
         * 経路テーブルSQL
         */
        String createRouteTableSql = "DROP TABLE IF EXISTS kunai_workflow_route_steps;"
                + "CREATE TABLE kunai_workflow_route_steps(" + " ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  ROUTE_STEP_ID VARCHAR(100) NOT NULL,  " + " PETITION_ID VARCHAR(100) NOT NULL,"
                + " NAME VARCHAR(255) NOT NULL," + "    TYPE VARCHAR(255) NOT NULL,   "
                + " IS_APPROVAL_STEP BOOLEAN NOT NULL);"

        /**
         * 経路テーブルの申請書IDにインデックスを作成するSQL
         */
        + "DROP INDEX IF EXISTS idx_routesteps_petition;"
                + "CREATE INDEX idx_routesteps_petition ON kunai_workflow_route_steps(PETITION_ID);";

        /**
         * 経路者テーブルSQL
         */
        String createRouteProcessorTableSql = "DROP TABLE IF EXISTS kunai_workflow_route_step_processors;"
                + "CREATE TABLE kunai_workflow_route_step_processors(" + " ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  PROCESSOR_ID VARCHAR(100) NOT NULL,   " + " PETITION_ID VARCHAR(100) NOT NULL, "
                + "    ROUTE_STEP_ID VARCHAR(100) NOT NULL, "
                + "  PROCESSOR_NAME VARCHAR(255) NOT NULL,    "
                + "  PROCESSOR_RESULT VARCHAR(255),"
                + " PROCESSOR_COMMENT TEXT,   " + "  PROCESS_DATETIME INTEGER NOT NULL  "
                + " );"

        /**
         * 経路者テーブルの経路IDにインデックスを作成するSQL
         */
        + "DROP INDEX IF EXISTS idx_routestepprocessors_route_step;"
                + "CREATE INDEX idx_routestepprocessors_route_step ON kunai_workflow_route_step_processors(ROUTE_STEP_ID);";

        /**
         * 代理承認者種別テーブルSQL
         */
        String createProxyTableSql = "DROP TABLE IF EXISTS kunai_workflow_proxy;"
                + "CREATE TABLE kunai_workflow_proxy(" + " ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  PROXY_APPROVER_ID VARCHAR(255),   " + " PROXY_TYPE INTEGER NOT NULL" + ");";

        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite gives a new row the largest
        // existing _id plus one and may reuse a freed value. For example, with rows 1, 2 and 3,
        // deleting row 3 lets the next insert take 3 again. The column list matches the
        // pending-items table of the schedule schema.
        String createPendingItems = "DROP TABLE IF EXISTS tab_cb_pending_pendingitems; "
                + "CREATE TABLE tab_cb_pending_pendingitems( " + "_id INTEGER PRIMARY KEY  NOT NULL, "
                + "col_create INTEGER NOT NULL, " + "col_action VARCHAR(255) NOT NULL, "
                + "col_status VARCHAR(255) NOT NULL, " + "col_message TEXT, " + "col_item_xml TEXT, "
                + "col_master_id VARCHAR(255), " + "col_relative_id VARCHAR(255), "
                + "col_account_id VARCHAR(255), " + "col_savedraft_type VARCHAR(255), "
                + "col_operate_type INTEGER );";

        /**
         * お知らせテーブル作成SQL
         */
        String createNotificationsTableSql = "DROP TABLE IF EXISTS tab_cb_notifications;"
                + "CREATE TABLE tab_cb_notifications (" + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  col_item_master_id VARCHAR(255) NOT NULL," + "  col_module_id VARCHAR(255) NOT NULL,"
                + "col_module_id_parent VARCHAR(255) NOT NULL," + "col_is_confirmed INTEGER NOT NULL,"
                + "  col_confirmed_datetime INTEGER," + "  col_type INTEGER NOT NULL,"
                + "  col_subject VARCHAR(100)," + "  col_content VARCHAR(255)," + "  col_sender_name VARCHAR(100),"
                + "  col_received_datetime INTEGER," + "  col_master_version INTEGER NOT NULL,"
                + "col_subject_url VARCHAR(255)," + "col_abstract_url VARCHAR(255),"
                + "col_sender_url VARCHAR(255)," + "col_sender_id INTEGER," + "col_attached VARCHAR(100)"
                + "); " +

                /**
                 * お知らせテーブルのマスターIDにインデックスを作成するSQL
                 */
                "DROP INDEX IF EXISTS idx_notifications_item_master_id;"
                + "CREATE INDEX idx_notifications_item_master_id ON tab_cb_notifications(col_item_master_id);" +

                /**
                 * 確認済みお知らせテーブル作成SQL
                 */
                "DROP TABLE IF EXISTS tab_cb_notification_confirmitems;"
                + "CREATE TABLE tab_cb_notification_confirmitems (" + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_item_master_id VARCHAR(255) NOT NULL," + "col_module_id VARCHAR(255) NOT NULL" + ");"

                /**
                 * 確認済みお知らせテーブルのマスターIDにインデックスを作成するSQL
                 */
                + "DROP INDEX IF EXISTS idx_confirmitems_item_master_id;"
                + "CREATE INDEX idx_confirmitems_item_master_id ON tab_cb_notification_confirmitems(col_item_master_id);";

        /**
         * 仮添付ファイル依頼テーブル
         */
        String createFileDownloadTableSql = "DROP TABLE IF EXISTS tab_cb_file_downloads;"

                + "CREATE TABLE tab_cb_file_downloads (" + "_id INTEGER PRIMARY KEY  NOT NULL , "
                + "col_application_type INTEGER , " + "col_master_id VARCHAR(255) NOT NULL , "
                + "col_status INTEGER NOT NULL , " + "col_register_datetime INTEGER NOT NULL , "
                + "col_downloaded_filepath VARCHAR(255), " + "col_filename VARCHAR(255), "
                + "col_filesize INTEGER, " + "col_error_message TEXT, " + "col_mime_type VARCHAR(255), "
                + "col_downloaded_datetime INTEGER);"

                + "DROP INDEX IF EXISTS idx_file_downloads_master_id;"
                + "CREATE INDEX idx_file_downloads_master_id ON tab_cb_file_downloads(col_master_id);"
                +

                // 差し戻しステップテーブル作成SQL
                "DROP TABLE IF EXISTS tab_cb_workflow_sendbacksteps;"

                + "CREATE TABLE tab_cb_workflow_sendbacksteps(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_petition_id VARCHAR(100) NOT NULL," + "col_step_id VARCHAR(255) NOT NULL"
                + " );";

        // createNotificationsTableSql also creates the confirm-items table, and
        // createFileDownloadTableSql also creates the send-back-steps table, so removing either
        // term from this sum drops two tables, not one. No statement references another table, so
        // the order only has to keep each index behind its own table, which every string already
        // does internally. The result is a multi-statement script and must be run as one script or
        // split at the semicolons.
        return createPetitionTableSql + createPetitonFolderTableSql + createPetitionOperationsTableSql
                + createItemTableSql + createItemFilesTableSql + createRouteTableSql + createRouteProcessorTableSql
                + createProxyTableSql + createPendingItems + createNotificationsTableSql
                + createFileDownloadTableSql;

    }

}
