/*
 * Lists the modes a mail composition can start in; it carries no data or behavior.
 */
package com.cybozu.kunailite.mail.type;

public enum ComposeMode {
	CREATE,
	REUSE,
	EDITDRAFT,
	REPLY,
	REPLYALL,
	FORWARD	
}
