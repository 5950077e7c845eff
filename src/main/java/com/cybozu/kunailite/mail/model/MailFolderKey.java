package com.cybozu.kunailite.mail.model;

/**
 * One folder relation of a mail account: the user id of the account, the key of the folder and
 * the key of one of its child folders. BoxRelDao stores it in tab_cb_box_rel.
 */
public class MailFolderKey {

    private final String accountId;

    private final String masterId;

    private final String childFolderId;

    public MailFolderKey(String accountId, String masterId, String childFolderId) {
        this.accountId = accountId;
        this.masterId = masterId;
        this.childFolderId = childFolderId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getMasterId() {
        return masterId;
    }

    public String getChildFolderId() {
        return childFolderId;
    }
}
