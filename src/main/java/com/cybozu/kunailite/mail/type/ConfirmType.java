/*
 * Maps confirmation settings to string forms, which are read only by fromString.
 */
package com.cybozu.kunailite.mail.type;

import androidx.core.app.h;

public enum ConfirmType {
    NONE("None"),
    SHOWCONFIRMMESSAGE("ShowConfirmMessage"),
    REPLYALWAYS("ReplyAlways"),
    REPLYINCLUDECC("ReplyIncludingToOrCC");

    private String value;
    
    private ConfirmType(String value) {
    	this.value = value;
    }
    
    public static ConfirmType fromString(String value) {
        ConfirmType ret = null;
        // When h.e(value) is true, null is returned without scanning. Otherwise the match is exact
        // and case-sensitive, so "none" also yields null.
        if (h.e(value)) {
            return ret;
        }
        
        for (ConfirmType  t : ConfirmType.values()) {
            if (value.equals(t.value)) {
                return t;
            }
        }
        return ret;
    }
}
