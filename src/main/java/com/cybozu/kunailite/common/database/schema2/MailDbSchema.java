/*
 * Builds the whole creation script for the mail database as one string. For each table it appends
 * a DROP TABLE IF EXISTS, then the CREATE TABLE, and for indexed tables a DROP INDEX IF EXISTS
 * followed by CREATE INDEX. Statements are separated only by the ';' that ends each fragment, so
 * whatever runs the string must accept several statements in one script. Running it against an
 * existing database empties every table listed, since each is dropped before it is rebuilt. The
 * two methods share no state, and getCreateSql builds a fresh string on every call.
 */
package com.cybozu.kunailite.common.database.schema2;

import com.cybozu.kunailite.common.database.schema.DatabaseSchema;

public class MailDbSchema implements DatabaseSchema {

    @Override
    public String getName() {
        // Returns a fixed name. MessageDbSchema and MobileAppDbSchema return different names,
        // although all three define some tables with identical names.
        return "mail.db";
    }

    @Override
    public String getCreateSql() {
        // Fragments are appended back to back with no separator, so each must carry its own ';'.
        // For example, the tab_cb_account CREATE ends in " );", giving "...col_password
        // VARCHAR(100) );DROP INDEX IF EXISTS ...". Losing that ';' would fuse two statements into
        // one invalid statement. Index names are shared across the whole database, so each DROP
        // INDEX stops a leftover index of the same name from making CREATE INDEX fail. Each index
        // must come after its table's CREATE, because it refers to that table.
        StringBuilder createTableQueries = new StringBuilder();

        // 既存のテーブルとインデックスを削除してから作成し直す

        createTableQueries.append("DROP TABLE IF EXISTS tab_cb_account;").append(
                "CREATE TABLE tab_cb_account (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("col_master_id INTEGER,")
                .append("col_version VARCHAR(100),").append("col_server_id VARCHAR(100),")
                .append("col_email VARCHAR(255),").append("col_user_id VARCHAR(100),")
                .append("col_username VARCHAR(100),").append("col_password VARCHAR(100)")
                .append(" );").append(
                "DROP INDEX IF EXISTS idx_mail_account_master_id;"
                ).append("CREATE INDEX idx_mail_account_master_id ON tab_cb_account(col_master_id);");

        // Has no index, so any lookup scans every row. Its col_from_account_id and col_from_name
        // are VARCHAR(100), while the same-named columns in tab_cb_personal_profile_from below are
        // VARCHAR(255).
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_personal_profile;").append(
                "CREATE TABLE tab_cb_personal_profile (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("col_show_preview VARCHAR(100),").append("col_send_charset VARCHAR(100),")
                .append("col_use_trash VARCHAR(100),").append("col_use_status VARCHAR(100),")
                .append("col_use_ms_dis_notify VARCHAR(100),").append("col_reply_ms_dis_notify VARCHAR(100),")
                .append("col_from_account_id VARCHAR(100),").append("col_from_name VARCHAR(100)").append(" );");

        // Has no NOT NULL column and no DEFAULT. A row may therefore be inserted with any subset
        // of these settings, and the ones left out read back as NULL.
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_system_profile;").append(
                "CREATE TABLE tab_cb_system_profile (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("col_disable_mail_client VARCHAR(100),").append("col_check_new_at_login VARCHAR(100),")
                .append("col_total_kb VARCHAR(100),").append("col_receive_kb VARCHAR(100),")
                .append("col_send_kb VARCHAR(100),").append("col_allow_account_modify VARCHAR(100),")
                .append("col_allow_store_on_server VARCHAR(100)," )
                .append("col_allow_new_mail_check VARCHAR(100)," )
                .append("col_allow_collective_reception VARCHAR(100)," )
                .append("col_allow_send_markup_body VARCHAR(100)," )
                .append("col_allow_display_markup_image VARCHAR(100)," )
                .append("col_allow_ms_dis_notify VARCHAR(100)," )
                .append("col_allow_status VARCHAR(100)," )
                .append("col_allow_history VARCHAR(100)")
                .append(" );");

        // This definition matches the one in MessageDbSchema and MobileAppDbSchema column for
        // column, so changing it here alone makes the three scripts disagree. Six columns are NOT
        // NULL with no DEFAULT (col_item_master_id, col_module_id, col_module_id_parent,
        // col_is_confirmed, col_type, col_master_version), so every insert must supply them.
        createTableQueries.append("DROP TABLE IF EXISTS tab_cb_notifications;");
        createTableQueries.append("CREATE TABLE tab_cb_notifications (");
        createTableQueries.append("  _id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("  col_item_master_id VARCHAR(255) NOT NULL,")
                .append("  col_module_id VARCHAR(255) NOT NULL,")
                .append("col_module_id_parent VARCHAR(255) NOT NULL,")
                .append("col_is_confirmed INTEGER NOT NULL,")
                .append("  col_confirmed_datetime INTEGER,")
                .append("  col_type INTEGER NOT NULL,")
                .append("  col_subject VARCHAR(100),")
                .append("  col_content VARCHAR(255),")
                .append("  col_sender_name VARCHAR(100),")
                .append("  col_received_datetime INTEGER,")
                .append("  col_master_version INTEGER NOT NULL,")
                .append("col_subject_url VARCHAR(255),")
                .append("col_abstract_url VARCHAR(255),")
                .append("col_sender_url VARCHAR(255),")
                .append("col_sender_id INTEGER,")
                .append("col_attached VARCHAR(100))")
                .append("; ");
        // The index covers only col_item_master_id, so a query that filters on col_module_id alone
        // gets no help from it.
        createTableQueries.append("DROP INDEX IF EXISTS idx_notifications_item_master_id;");
        createTableQueries.append("CREATE INDEX idx_notifications_item_master_id ON tab_cb_notifications(col_item_master_id);");

        // There is no UNIQUE constraint, so inserting the same item and module pair twice stores
        // two rows. Code that must record a pair once has to check before inserting.
        createTableQueries.append("DROP TABLE IF EXISTS tab_cb_notification_confirmitems;");
        createTableQueries.append("CREATE TABLE tab_cb_notification_confirmitems (");
        createTableQueries.append("  _id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("col_item_master_id VARCHAR(255) NOT NULL,")
                .append("col_module_id VARCHAR(255) NOT NULL")
                .append(");");
        createTableQueries.append("DROP INDEX IF EXISTS idx_confirmitems_item_master_id;");
        createTableQueries.append("CREATE INDEX idx_confirmitems_item_master_id ON tab_cb_notification_confirmitems(col_item_master_id);");

        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT. SQLite gives a new row one more than
        // the current largest id, so after the highest row is deleted, its id can be handed out
        // again. The AUTOINCREMENT tables here never reuse ids. This definition is repeated in
        // MessageDbSchema.
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_pending_pendingitems; ").append(
                "CREATE TABLE tab_cb_pending_pendingitems( ").append(
                "_id INTEGER PRIMARY KEY  NOT NULL, ").append(
                "col_create INTEGER NOT NULL, ").append(
                "col_action VARCHAR(255) NOT NULL, ").append(
                "col_status VARCHAR(255) NOT NULL, ").append(
                "col_message TEXT, ").append(
                "col_item_xml TEXT, ").append(
                "col_master_id VARCHAR(255), ").append(
                "col_relative_id VARCHAR(255), ").append(
                "col_account_id VARCHAR(255), ").append(
                "col_savedraft_type VARCHAR(255), ").append(
                "col_operate_type INTEGER ").append(
                ");");

        // The composite index on (col_account_id, col_master_id) serves lookups by account alone
        // or by account plus master id, but not by master id alone, because only a leading prefix
        // of an index's columns can be used. col_master_id is INTEGER here, but VARCHAR(255) in
        // tab_cb_box_rel.
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_mail_boxinfo;").append(
                "CREATE TABLE tab_cb_mail_boxinfo (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("col_subscribe VARCHAR(100),").append("col_account_id VARCHAR(100),")
                .append("col_boxname VARCHAR(100),").append("col_master_id INTEGER,")
                .append("col_type VARCHAR(100),").append("col_has_subfolder VARCHAR(100),")
                .append("col_order VARCHAR(100)").append(" );").append(
                        "DROP INDEX IF EXISTS idx_mail_boxinfo;"
                ).append("CREATE INDEX idx_mail_boxinfo ON tab_cb_mail_boxinfo(col_account_id,col_master_id);");

        // col_xmlpull_error is the only column with a DEFAULT. A row inserted without it reads 0,
        // not NULL. Lookups by col_master_id use the index created after the table.
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_mail;").append(
                "CREATE TABLE tab_cb_mail (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("col_xmlpull_error INTEGER DEFAULT 0,")
                .append("col_master_id VARCHAR(255),")
                .append("col_version VARCHAR(100),").append("col_subject VARCHAR(255),")
                .append("col_body VARCHAR(255),")
                .append("col_folder_key VARCHAR(100),").append("col_date INTEGER,")
                .append("col_size VARCHAR(255),").append("col_type VARCHAR(100),")
                .append("col_src_size VARCHAR(255),")
                .append("col_src_id VARCHAR(255),")
                .append("col_is_sent_disp_notify VARCHAR(100)")
                .append(" );")
                .append(
                "DROP INDEX IF EXISTS idx_mail_mail_master_id;"
                ).append("CREATE INDEX idx_mail_mail_master_id ON tab_cb_mail(col_master_id);");

        // The three-column index helps queries that filter on col_account_id, on account and
        // master id, or on all three. A query on col_child_folder_id alone cannot use it.
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_box_rel;").append(
                "CREATE TABLE tab_cb_box_rel (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("col_account_id VARCHAR(100),").append("col_master_id VARCHAR(255),")
                .append("col_child_folder_id VARCHAR(100)")
                .append(" );")
                .append(
                "DROP INDEX IF EXISTS idx_mail_box_rel;"
                ).append("CREATE INDEX idx_mail_box_rel ON tab_cb_box_rel(col_account_id,col_master_id,col_child_folder_id);");

        // Nothing here is unique, so one col_master_id may own many address rows. col_order is
        // INTEGER, so sorting on it is numeric.
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_mail_address;").append(
                "CREATE TABLE tab_cb_mail_address (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("col_master_id VARCHAR(255),").append("col_address_type VARCHAR(100),")
                .append("col_address_name VARCHAR(255),").append("col_address_email VARCHAR(255)," )
                .append("col_order INTEGER")
                .append(" );")
                .append("DROP INDEX IF EXISTS idx_mail_address;")
                .append("CREATE INDEX idx_mail_address ON tab_cb_mail_address(col_master_id);");


        // Unlike the other tables, this one's key column is id rather than _id, and its columns
        // have no col_ prefix. UNIQUE(item) builds an implicit index on item. A second insert with
        // an existing item value fails with a constraint error unless the statement names a
        // conflict action such as OR REPLACE. The same definition appears in MessageDbSchema.
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_favorite;").append(
                "CREATE TABLE tab_cb_favorite(")
                .append("   id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("   master_id VARCHAR(255),")
                .append("   module_id VARCHAR(255) NOT NULL,")
                .append("   item VARCHAR(255) NOT NULL,")
                .append("   subject VARCHAR(500),")
                .append(" creat_time INTEGER,")
                .append("    version INTEGER,")
                .append("UNIQUE(item) ")
                .append(");");

        // The index is on col_master_id, not col_mail_master_id, so finding every attachment of
        // one mail through col_mail_master_id scans the table. col_mail_master_id and col_name
        // must be given on every insert.
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_mail_attachement;")
                .append("CREATE TABLE tab_cb_mail_attachement (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("col_master_id VARCHAR(255),")
                .append("col_mail_master_id VARCHAR(255) NOT NULL,")
                .append("col_name VARCHAR(100) NOT NULL,")
                .append("col_size INTEGER,").append("col_mime_type VARCHAR(100)")
                .append(" );")
                .append("DROP INDEX IF EXISTS idx_mail_attachement;")
                .append("CREATE INDEX idx_mail_attachement ON tab_cb_mail_attachement(col_master_id);");

        // Like the pending-item table, _id has no AUTOINCREMENT, so ids of deleted highest rows
        // can be reused. col_master_id, col_status and col_register_datetime are NOT NULL with no
        // DEFAULT. The definition and its index match MessageDbSchema.
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_file_downloads;")
                .append("CREATE TABLE tab_cb_file_downloads (")
                .append("_id INTEGER PRIMARY KEY  NOT NULL , ")
                .append("col_application_type INTEGER , ")
                .append("col_master_id VARCHAR(255) NOT NULL , ")
                .append("col_status INTEGER NOT NULL , ")
                .append("col_register_datetime INTEGER NOT NULL , ")
                .append("col_downloaded_filepath VARCHAR(255), ")
                .append("col_filename VARCHAR(255), ")
                .append("col_filesize INTEGER, ")
                .append("col_error_message TEXT, ")
                .append("col_mime_type VARCHAR(255), ")
                .append("col_downloaded_datetime INTEGER")
                .append(");")
                .append("DROP INDEX IF EXISTS idx_file_downloads_master_id;")
                .append("CREATE INDEX idx_file_downloads_master_id ON tab_cb_file_downloads(col_master_id);");

        // Holds a single data column with an index on it. No uniqueness is declared, so the same
        // master id can be stored more than once.
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_syncfolders;").append(
                "CREATE TABLE tab_cb_syncfolders (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("col_master_id VARCHAR(255)")
                .append(" );").append(
                "DROP INDEX IF EXISTS idx_mail_syncfolders;"
                ).append("CREATE INDEX idx_mail_syncfolders ON tab_cb_syncfolders(col_master_id);");

        // Has no index. col_from_order is INTEGER, so sorting by it orders the rows numerically.
        createTableQueries.append(
                "DROP TABLE IF EXISTS tab_cb_personal_profile_from;").append(
                "CREATE TABLE tab_cb_personal_profile_from (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("col_from_account_id VARCHAR(255),").append("col_from_name VARCHAR(255),")
                .append("col_from_order INTEGER").append(" );");


        // The last fragment ends in " );", so the script ends on a complete statement.
        return createTableQueries.toString();
    }
}
