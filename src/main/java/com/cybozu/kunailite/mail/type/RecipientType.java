/*
 * Pairs each recipient role with a numeric code and a string value. AddressDao stores the code in
 * col_address_type and reads it back with fromCode, and both lookups return null when no constant
 * matches.
 */
package com.cybozu.kunailite.mail.type;

import androidx.core.app.h;

public enum RecipientType {
    FROM(1, "from"),
    TO(2, "to"),
    DISNO(3, "disposition_notification_to"),
    CC(4, "cc"),
    BCC(5, "bcc");

    private int code;
    private String value;
    
    private RecipientType(int code, String value) {
    	this.value = value;
    	this.code = code;
    }
    
    public static RecipientType fromString(String value) {
        RecipientType ret = null;
        // When h.e(value) is true, null is returned without scanning; otherwise the match is exact
        // and case-sensitive.
        if (h.e(value)) {
            return ret;
        }
        
        for (RecipientType  t : RecipientType .values()) {
            if (value.equals(t.value)) {
                return t;
            }
        }
        return ret;
    }
    
    /**
     * Returns the values in declaration order: from, to, disposition_notification_to, cc, bcc.
     */
    public static String[] getValues() {
    	RecipientType[] types = RecipientType.values();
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
	 * fromCode(4) returns CC; codes outside 1 to 5 return null.
	 */
	public static RecipientType fromCode(int code) {
        RecipientType ret = null;
        for (RecipientType  t : RecipientType .values()) {
            if (code == t.code) {
                return t;
            }
        }
        return ret;
    }
}
