/*
 * Lightweight row for a mail list: uid, sender, address, title, folder type code, sender name and
 * flagged and read flags. As a Titled item, its label is the title, or the name of its folder type
 * when androidx.core.app.h.e(title) returns true.
 */
package com.cybozu.kunailite.mail.model;

import com.cybozu.kunailite.mail.type.FolderType;
import com.cybozu.kunailite.ui.toolbar.Titled;

public class MailSummary implements Titled {

    private String uid;

    private String sender;

    private String address;

    private String title;

    /**
     * An int code that getLabel turns into a FolderType through FolderType.fromCode, so it needs
     * to be a code fromCode accepts whenever that branch is taken.
     */
    private int folderType;

    private String fromName;

    private boolean flagged;

    private boolean read;
    
    /**
     * Unlike getTitle, this may replace the title with FolderType.fromCode(folderType).getValue(),
     * depending on androidx.core.app.h.e(title).
     */
    public String getLabel(){
	return androidx.core.app.h.e(title) ? FolderType.fromCode(folderType).getValue() : title;
    }
    
    public void setRead(boolean read){
	this.read = read;
    }

    public void setUid(String uid) {
	this.uid = uid;
    }

    public String getUid() {
	return uid;
    }

    public String getFromName() {
	return fromName;
    }

    public String getSender() {
	return sender;
    }

    public int getFolderType() {
	return folderType;
    }

    public boolean isFlagged() {
	return flagged;
    }

    public boolean isRead() {
	return read;
    }
    
    public void setTitle(String title){
	this.title = title;
    }

    public String getTitle() {
	return title;
    }

    public void setFromName(String fromName) {
	this.fromName = fromName;
    }

    public void setSender(String sender) {
	this.sender = sender;
    }

    public String getAddress() {
        return address;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
