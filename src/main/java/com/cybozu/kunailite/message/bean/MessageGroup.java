/*
 * Serializable bean that groups messages under a title, together with members, a start string,
 * version entries as TaggedItem values and folder ids. messages and members are raw Lists whose
 * element types are set by their callers. All lists are kept by reference and stay null until set.
 */
package com.cybozu.kunailite.message.bean;

import com.cybozu.kunailite.common.bean.TaggedItem;

import java.io.Serializable;
import java.util.List;

public class MessageGroup implements Serializable {

    private String title;
    private List messages;
    private List members;
    /**
     * start is kept as a string and not parsed here.
     */
    private String start;
    private List<TaggedItem> versions;
    private List<String> folderIds;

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

    public String getStart() {
        return start;
    }

    public void setStart(String s) {
        start = s;
    }

    public List<TaggedItem> getVersions() {
        return versions;
    }

    public void setVersions(List<TaggedItem> list) {
        versions = list;
    }

    public List<String> getFolderIds() {
        return folderIds;
    }

    public void setFolderIds(List<String> list) {
        folderIds = list;
    }

}
