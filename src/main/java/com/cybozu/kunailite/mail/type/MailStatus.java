/*
 * Maps mail states to codes 1 to 3; fromCode scans the constants and returns null for any other
 * code, e.g. 0.
 */
package com.cybozu.kunailite.mail.type;

public enum MailStatus {
	RECEIVED(1),
	SENT(2),
	DRAFT(3);
	
	private int code;
	
	private MailStatus(int code) {
		this.code = code;
	}
	
	public static MailStatus fromCode(int code) {
        MailStatus ret = null;
        for (MailStatus  t : MailStatus .values()) {
            if (code == t.code) {
                return t;
            }
        }
        return ret;
    }
	
	public int getCode() {
		return code;
	}
}
