/*
 * Gathers everything for one message detail: the MessageRecord, its folder as a CommentInfo,
 * follows as MessageSummaryWrapper items, external files, addressees, folder name-value pairs,
 * removed file ids and several untyped lists. As a RecordInfo it takes its title and path from the
 * held record's subject and master id. Lists are stored and returned by reference, and every field
 * is null until set.
 */
package com.cybozu.kunailite.message.bean;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.common.bean.RecordInfo;

import java.util.List;

public class MessageDetailData implements RecordInfo {

    private MessageRecord message;
    /**
     * items, links, tags, notices and followIds are raw Lists, so only the code that fills and
     * reads them decides their element types.
     */
    private List items;
    private List links;
    private List<ExternalFileItem> files;
    private List tags;
    private List notices;
    private List<MessageSummaryWrapper> follows;
    private CommentInfo folder;
    private List<MessageHeader> addressees;
    private List followIds;
    private List<NameValue> folders;
    /**
     * removedFileIds is a list separate from files, and setting one does not change the other.
     */
    private List<String> removedFileIds;
    /**
     * messageId is stored on its own and is never read from or written to the held MessageRecord.
     */
    private String messageId;

    public CommentInfo getFolder() {
        return folder;
    }

    public List getItems() {
        return items;
    }

    public void setNotices(List list) {
        notices = list;
    }

    public void setTags(List list) {
        tags = list;
    }

    public void setFiles(List<ExternalFileItem> list) {
        files = list;
    }

    public List<ExternalFileItem> getFiles() {
        return files;
    }

    /**
     * Title is the message's subject and path is its master id, which the pending task keeps as
     * its file name. setMessage must come first, or a NullPointerException follows.
     */
    @Override
    public String getTitle() {
        return message.getSubject();
    }

    public List<MessageSummaryWrapper> getFollows() {
        return follows;
    }

    public MessageRecord getMessage() {
        return message;
    }

    @Override
    public String getPath() {
        // This returns the record's master id, not its numeric id or its path field, so it is null
        // when setMasterId was never called on the record.
        return message.getMasterId();
    }

    public void setLinks(List list) {
        links = list;
    }

    public List getLinks() {
        return links;
    }

    public List getNotices() {
        return notices;
    }

    public List getTags() {
        return tags;
    }

    public void setFollows(List<MessageSummaryWrapper> list) {
        follows = list;
    }

    /**
     * Neither getTitle nor getPath caches a value, so replacing the record changes what both
     * return on their next call.
     */
    public void setMessage(MessageRecord messagerecord) {
        message = messagerecord;
    }

    public void setFolder(CommentInfo commentinfo) {
        folder = commentinfo;
    }

    public void setItems(List list) {
        items = list;
    }

    public List<MessageHeader> getAddressees() {
        return addressees;
    }

    public void setAddressees(List<MessageHeader> list) {
        addressees = list;
    }

    public List getFollowIds() {
        return followIds;
    }

    public void setFollowIds(List list) {
        followIds = list;
    }

    public List<NameValue> getFolders() {
        return folders;
    }

    public void setFolders(List<NameValue> list) {
        folders = list;
    }

    public List<String> getRemovedFileIds() {
        return removedFileIds;
    }

    public void setRemovedFileIds(List<String> list) {
        removedFileIds = list;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String s) {
        messageId = s;
    }

}
