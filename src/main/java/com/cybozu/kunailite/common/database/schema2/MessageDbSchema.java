/*
 * Produces the creation script for the message database from numbered string pairs: each dropN
 * removes a table or index if it exists, and the matching createN builds it. The return expression
 * joins all 26 pairs in number order. Each index pair comes after the pair for its table, which
 * CREATE INDEX requires. Besides the message, addressee, follow, follow-file, folder,
 * folder-relation, profile and message-file tables, the script rebuilds the notification,
 * confirm-item, pending-item, favorite and file-download tables exactly as MailDbSchema does.
 * Running it erases every one of these tables.
 */
package com.cybozu.kunailite.common.database.schema2;

import com.cybozu.kunailite.common.database.schema.DatabaseSchema;

public class MessageDbSchema implements DatabaseSchema {
    @Override
    public String getName() {
        // Returns a fixed name, distinct from the names the other schemas in this package return.
        return "message.db";
    }

    @Override
    public String getCreateSql() {
        // Every string ends with ';', some with a trailing space, and the return joins them with
        // no separator. A string that lost its ';' would merge with the next one: create1 + drop2
        // reads "...col_master_version INTEGER NOT NULL);DROP INDEX IF EXISTS ...".
        String drop1 = "DROP TABLE IF EXISTS tab_cb_message_messages;";
        // Ten columns are NOT NULL with no DEFAULT. For example, an insert for a new message that
        // omits col_count_follows fails, so it must pass 0 explicitly.
        String create1 = "CREATE TABLE tab_cb_message_messages ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_type INTEGER NOT NULL,"
                + "col_subject VARCHAR(100) NOT NULL,"
                + "col_body TEXT,"
                + "col_html_body TEXT,"
                + "col_creator_master_id VARCHAR(255),"
                + "col_creator_name VARCHAR(100),"
                + "col_created_datetime INTEGER NOT NULL,"
                + "col_modifier_master_id VARCHAR(255),"
                + "col_modifier_name VARCHAR(100),"
                + "col_modified_datetime INTEGER NOT NULL,"
                + "col_is_draft INTEGER NOT NULL,"
                + "col_is_need_confirm INTEGER NOT NULL,"
                + "col_is_snapshot INTEGER NOT NULL,"
                + "col_snapshot_datetime INTEGER,"
                + "col_count_follows INTEGER NOT NULL,"
                + "col_master_id VARCHAR(255) NOT NULL,"
                + "col_master_version INTEGER NOT NULL);";
        String drop2 = "DROP INDEX IF EXISTS idx_messages_master_id;";
        String create2 = "CREATE INDEX idx_messages_master_id ON tab_cb_message_messages(col_master_id);";
        // A second index on col_modified_datetime lets range filters and ORDER BY on that column
        // avoid a full scan. Both indexes are dropped and rebuilt with the table.
        String drop3 = "DROP INDEX IF EXISTS idx_messages_modified_datetime;";
        String create3 = "CREATE INDEX idx_messages_modified_datetime ON tab_cb_message_messages(col_modified_datetime);";

        String drop4 = "DROP TABLE IF EXISTS tab_cb_message_addressees;";
        // Only col_message_master_id is required. The addressee id and name may both be NULL.
        String create4 = "CREATE TABLE tab_cb_message_addressees ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_message_master_id VARCHAR(255) NOT NULL,"
                + "col_addressee_master_id VARCHAR(255),"
                + "col_addressee_name VARCHAR(100));";

        String drop5 = "DROP INDEX IF EXISTS idx_addressees_message_master_id;";
        String create5 = "CREATE INDEX idx_addressees_message_master_id ON tab_cb_message_addressees(col_message_master_id);";

        String drop6 = "DROP TABLE IF EXISTS tab_cb_message_follows;";
        // col_number is declared VARCHAR(255), which gives it text affinity in SQLite. Numbers
        // stored in it compare as text, so "10" sorts before "9".
        String create6 = "CREATE TABLE tab_cb_message_follows ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_message_master_id VARCHAR(255) NOT NULL,"
                + "col_number VARCHAR(255) NOT NULL,"
                + "col_content TEXT,"
                + "col_html_content TEXT,"
                + "col_creator_master_id VARCHAR(255),"
                + "col_creator_name VARCHAR(100),"
                + "col_created_datetime INTEGER NOT NULL,"
                + "col_master_id VARCHAR(255) NOT NULL);";

        String drop7 = "DROP INDEX IF EXISTS idx_follows_message_master_id;";
        String create7 = "CREATE INDEX idx_follows_message_master_id ON tab_cb_message_follows(col_message_master_id);";

        String drop8 = "DROP TABLE IF EXISTS tab_cb_message_followfiles;";
        // Each row carries both the follow and the message master id, but only
        // col_follow_master_id is indexed. Listing files by message id alone scans the table.
        String create8 = "CREATE TABLE tab_cb_message_followfiles ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_follow_master_id VARCHAR(255) NOT NULL,"
                + "col_message_master_id VARCHAR(255) NOT NULL,"
                + "col_name VARCHAR(100) NOT NULL,"
                + "col_size INTEGER,"
                + "col_mime_type VARCHAR(100),"
                + "col_master_id VARCHAR(255) NOT NULL,"
                + "col_master_version INTEGER NOT NULL);";

        String drop9 = "DROP INDEX IF EXISTS idx_followfiles_follow_master_id;";
        String create9 = "CREATE INDEX idx_followfiles_follow_master_id ON tab_cb_message_followfiles(col_follow_master_id);";

        String drop10 = "DROP TABLE IF EXISTS tab_cb_message_folders;";
        // col_order defaults to 0 when omitted. col_need_sync has no DEFAULT and must be supplied
        // on every insert.
        String create10 = "CREATE TABLE tab_cb_message_folders ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_type INTEGER NOT NULL,"
                + "col_name VARCHAR(100) NOT NULL,"
                + "col_description VARCHAR(255),"
                + "col_order INTEGER DEFAULT 0,"
                + "col_master_id VARCHAR(255) NOT NULL,"
                + "col_master_version INTEGER NOT NULL,"
                + "col_need_sync INTEGER NOT NULL);";

        String drop11 = "DROP INDEX IF EXISTS idx_folders_master_id;";
        String create11 = "CREATE INDEX idx_folders_master_id ON tab_cb_message_folders(col_master_id);";

        String drop12 = "DROP TABLE IF EXISTS tab_cb_message_messagefolderrelations;";
        // No UNIQUE constraint, so the same folder and message pair can be inserted twice. Only
        // the folder side is indexed, so finding the folders that hold a given message scans the
        // table.
        String create12 = "CREATE TABLE tab_cb_message_messagefolderrelations ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_folder_master_id VARCHAR(255) NOT NULL,"
                + "col_message_master_id VARCHAR(255) NOT NULL);";

        String drop13 = "DROP INDEX IF EXISTS idx_messagefolderrelations_folder_master_id;";
        String create13 = "CREATE INDEX idx_messagefolderrelations_folder_master_id ON tab_cb_message_messagefolderrelations(col_folder_master_id);";

        String drop14 = "DROP TABLE IF EXISTS tab_cb_message_folderfolderrelations;";
        // As with the message-folder relations, only the parent side is indexed, and duplicate
        // parent and child pairs are not rejected.
        String create14 = "CREATE TABLE tab_cb_message_folderfolderrelations ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_parent_master_id VARCHAR(255) NOT NULL,"
                + "col_child_master_id VARCHAR(255) NOT NULL);";

        String drop15 = "DROP INDEX IF EXISTS idx_folderfolderrelations_parent_master_id;";
        String create15 = "CREATE INDEX idx_folderfolderrelations_parent_master_id ON tab_cb_message_folderfolderrelations(col_parent_master_id);";

        // This matches the tab_cb_notifications definition in MailDbSchema and MobileAppDbSchema.
        // Its six NOT NULL columns have no DEFAULT.
        String drop16 = "DROP TABLE IF EXISTS tab_cb_notifications;";
        String create16 = "CREATE TABLE tab_cb_notifications ("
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
                + "col_attached VARCHAR(100))"
                + "; ";

        String drop17 = "DROP INDEX IF EXISTS idx_notifications_item_master_id;";
        String create17 = "CREATE INDEX idx_notifications_item_master_id ON tab_cb_notifications(col_item_master_id);";

        String drop18 = "DROP TABLE IF EXISTS tab_cb_notification_confirmitems;";
        // No uniqueness is declared, so the same item and module pair can be stored more than
        // once.
        String create18 = "CREATE TABLE tab_cb_notification_confirmitems ("
                + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_item_master_id VARCHAR(255) NOT NULL,"
                + "col_module_id VARCHAR(255) NOT NULL"
                + ");";

        String drop19 = "DROP INDEX IF EXISTS idx_confirmitems_item_master_id;";
        String create19 = "CREATE INDEX idx_confirmitems_item_master_id ON tab_cb_notification_confirmitems(col_item_master_id);";

        String drop20 = "DROP TABLE IF EXISTS tab_cb_message_profiles;";
        // Stores name and value rows. col_action_value is required, but col_action_name may be
        // NULL, and nothing stops the same name from appearing twice.
        String create20 = "CREATE TABLE tab_cb_message_profiles ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_action_name VARCHAR(255),"
                + "col_action_value VARCHAR(255) NOT NULL);";

        //pendingItem
        String drop21 = "DROP TABLE IF EXISTS tab_cb_pending_pendingitems; ";
        // _id has no AUTOINCREMENT, so SQLite may reuse the id of a deleted highest row. This
        // definition matches MailDbSchema.
        String create21 = "CREATE TABLE tab_cb_pending_pendingitems( "
                + "_id INTEGER PRIMARY KEY  NOT NULL, "
                + "col_create INTEGER NOT NULL, "
                + "col_action VARCHAR(255) NOT NULL, "
                + "col_status VARCHAR(255) NOT NULL, "
                + "col_message TEXT, "
                + "col_item_xml TEXT, "
                + "col_master_id VARCHAR(255), "
                + "col_relative_id VARCHAR(255), "
                + "col_account_id VARCHAR(255), "
                + "col_savedraft_type VARCHAR(255), "
                + "col_operate_type INTEGER "
                + ");";

        //favorite
        String drop22 = "DROP TABLE IF EXISTS tab_cb_favorite;";
        // The key column is id, not _id. UNIQUE(item) makes a second insert with an existing item
        // fail unless the statement gives a conflict action.
        String create22 = "CREATE TABLE tab_cb_favorite("
                + "   id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "   master_id VARCHAR(255),"
                + "   module_id VARCHAR(255) NOT NULL,"
                + "   item VARCHAR(255) NOT NULL,"
                + "   subject VARCHAR(500), "
                + "creat_time INTEGER, "
                + "   version INTEGER,"
                + "UNIQUE(item) "
                + ");";
        // file download
        String drop23 = "DROP TABLE IF EXISTS tab_cb_file_downloads;";
        // col_master_id, col_status and col_register_datetime are NOT NULL with no DEFAULT. _id
        // again has no AUTOINCREMENT.
        String create23 = "CREATE TABLE tab_cb_file_downloads ("
                +"_id INTEGER PRIMARY KEY  NOT NULL , "
                + "col_application_type INTEGER , "
                + "col_master_id VARCHAR(255) NOT NULL , "
                + "col_status INTEGER NOT NULL , "
                + "col_register_datetime INTEGER NOT NULL , "
                + "col_downloaded_filepath VARCHAR(255), "
                + "col_filename VARCHAR(255), "
                + "col_filesize INTEGER, "
                + "col_error_message TEXT, "
                + "col_mime_type VARCHAR(255), "
                + "col_downloaded_datetime INTEGER"
                + ");";
        String drop24 = "DROP INDEX IF EXISTS idx_file_downloads_master_id;";
        String create24 = "CREATE INDEX idx_file_downloads_master_id ON tab_cb_file_downloads(col_master_id);";

        String drop25 = "DROP TABLE IF EXISTS tab_cb_message_messagefiles;";
        // Uses the same columns as tab_cb_message_followfiles except col_follow_master_id, and is
        // indexed on col_message_master_id.
        String create25 = "CREATE TABLE tab_cb_message_messagefiles ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_message_master_id VARCHAR(255) NOT NULL,"
                + "col_name VARCHAR(100) NOT NULL,"
                + "col_size INTEGER,"
                + "col_mime_type VARCHAR(100),"
                + "col_master_id VARCHAR(255) NOT NULL,"
                + "col_master_version INTEGER NOT NULL); ";

        String drop26 = "DROP INDEX IF EXISTS idx_messagefiles_message_master_id;";
        String create26 = "CREATE INDEX idx_messagefiles_message_master_id ON tab_cb_message_messagefiles(col_message_master_id);";

        // The order is fixed: every dropN precedes its createN, and each index pair follows its
        // table's pair. Moving create2 ahead of create1, for example, would make CREATE INDEX
        // refer to a table that does not exist yet.
        return  drop1 + create1 + drop2 + create2 + drop3 + create3 + drop4 + create4 + drop5 + create5 + drop6 + create6 +
                drop7 + create7 + drop8 + create8 + drop9 + create9 + drop10 + create10 + drop11 + create11 + drop12 + create12 +
                drop13 + create13 + drop14 + create14 + drop15 + create15 + drop16 + create16 + drop17 + create17 + drop18 + create18 +
                drop19 + create19 + drop20 + create20 + drop21 + create21 + drop22 + create22 + drop23 + create23 + drop24 + create24 +
                drop25 + create25 + drop26 + create26;
    }
}
