/*
 * Pairs each folder kind with a numeric code and a string value, and converts either form back to
 * the constant; both lookups return null when nothing matches.
 */
package com.cybozu.kunailite.mail.type;

import androidx.core.app.h;

public enum FolderType {
    InBOX(1, "inbox"),
    SENT(2, "sent"),
    DRAFT(3, "draft"),
    TRASH(4, "trash"),
    FOLDER(5, "folder");

    private int code;
    private String value;
    
    private FolderType(int code, String value) {
    	this.value = value;
    	this.code = code;
    }
    
    public static FolderType fromString(String value) {
        FolderType ret = null;
        if (h.e(value)) {
            return ret;
        }
        
        // Comparison is exact and case-sensitive, so "Inbox" does not match InBOX's "inbox".
        for (FolderType  t : FolderType .values()) {
            if (value.equals(t.value)) {
                return t;
            }
        }
        return ret;
    }
    
    /**
     * Builds the value strings in declaration order: inbox, sent, draft, trash, folder.
     */
    public static String[] getValues() {
    	FolderType[] types = FolderType.values();
    	int count = types.length;
    	String[] array = new String[count];
    	for (int i=0; i<count; i++) {
    		array[i] = types[i].value; 
    	}
    	return array;
    }
    
	public String getValue() {
		return value;
	}

	public int getCode() {
		return code;
	}
    
	/**
	 * For example, fromCode(3) returns DRAFT, while 0 or 6 returns null.
	 */
	public static FolderType fromCode(int code) {
        FolderType ret = null;
        for (FolderType  t : FolderType .values()) {
            if (code == t.code) {
                return t;
            }
        }
        return ret;
    }

}
