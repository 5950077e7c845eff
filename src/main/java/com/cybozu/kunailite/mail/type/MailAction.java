/*
 * Names each mail send action and gives its string form through getValue, e.g. "reply_all" for
 * REPLYALL.
 */
package com.cybozu.kunailite.mail.type;

public enum MailAction {
    SEND("send"),
    SENDDRAFT("send_draft"),
    REPLY("reply"),
    REPLYALL("reply_all"),
    FROWARD("forward");
    
    private String value;
    
    private MailAction(String value) {
    	this.value = value;
    }
    
    public String getValue() {
    	return value;
    }
}
