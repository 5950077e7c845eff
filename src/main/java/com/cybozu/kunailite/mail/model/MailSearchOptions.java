/*
 * Holds the settings of a mail search: keyword, account name, mailbox, folder, sender and eight
 * boolean switches for scope and for the fields to match. Being Serializable, it can be passed
 * whole between components. toMap exposes only the eight switches, as strings under fixed
 * snake_case keys, while the text settings are read through their own getters.
 */
package com.cybozu.kunailite.mail.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MailSearchOptions implements Serializable {
    
    private String keyword;
    private String accountName;
    private String mailbox;
    private String folder;
    private String sender;
    /**
     * All eight switches start false, so toMap reports "false" for each until a setter changes it;
     * they have setters but no getters, so toMap is the only way to read them.
     */
    private boolean searchAllAccounts = false;
    private boolean searchSubFolders = false;
    private boolean titleSearch = false;
    private boolean bodySearch = false;
    private boolean fromSearch = false;
    private boolean toSearch = false;
    private boolean ccSearch = false;
    private boolean bccSearch = false;
   
    public String getMailbox() {
        return mailbox;
    }

    public String getFolder(){
        return folder;
    }
    public String getSender() {
        return sender;
    }

    /**
     * Builds a new HashMap on each call with exactly eight entries; each value is "true" or
     * "false" through string concatenation, so after setBodySearch(true) the key "body_search"
     * maps to "true". Keyword, account name, mailbox, folder and sender are not included.
     */
    public Map toMap(){
	Map m = new HashMap();
	m.put("search_all_accounts", "" + searchAllAccounts);
	m.put("search_sub_folders", "" + searchSubFolders);
	m.put("title_search", "" + titleSearch);
	m.put("body_search", "" + bodySearch);
	m.put("from_search", "" + fromSearch);
	m.put("to_search", "" + toSearch);
	m.put("cc_search", "" + ccSearch);
	m.put("bcc_search", "" + bccSearch);
	return m;
    }

    public String getKeyword() {
        return keyword;
    }
    
    public String getAccountName() {
        return accountName;
    }

    public void setTitleSearch(boolean titleSearch) {
        this.titleSearch = titleSearch;
    }

    public void setToSearch(boolean toSearch) {
        this.toSearch = toSearch;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public void setFolder(String f){
        this.folder = f;
    }
    
    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setSearchSubFolders(boolean searchSubFolders) {
        this.searchSubFolders = searchSubFolders;
    }

    public void setSearchAllAccounts(boolean searchAllAccounts) {
        this.searchAllAccounts = searchAllAccounts;
    }

    public void setBccSearch(boolean bccSearch) {
        this.bccSearch = bccSearch;
    }

    public void setBodySearch(boolean bodySearch) {
        this.bodySearch = bodySearch;
    }

    public void setFromSearch(boolean fromSearch) {
        this.fromSearch = fromSearch;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCcSearch(boolean ccSearch) {
        this.ccSearch = ccSearch;
    }
}
