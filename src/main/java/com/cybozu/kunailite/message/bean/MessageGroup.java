package com.cybozu.kunailite.message.bean;

import java.io.Serializable;
import java.util.List;

/**
 * messages and members are untyped and null until set. The getters return the stored lists
 * themselves.
 */
public class MessageGroup implements Serializable {

    private String title;
    private List messages;
    private List members;

    public void setTitle(String s) {
        title = s;
    }

    public List getMessages() {
        return messages;
    }

    public String getTitle() {
        return title;
    }

    public List getMembers() {
        return members;
    }

    public void setMessages(List list) {
        messages = list;
    }

    public void setMembers(List list) {
        members = list;
    }

}
