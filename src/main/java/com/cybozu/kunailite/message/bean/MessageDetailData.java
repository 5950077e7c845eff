package com.cybozu.kunailite.message.bean;

import com.cybozu.kunailite.common.bean.RecordInfo;

import java.util.List;

/**
 * Detail view data. Lists are stored and returned without copying, so changes made by one holder
 * show through to every other.
 */
public class MessageDetailData implements RecordInfo {

    private MessageRecord record;
    private List items;
    private List links;
    private List attachments;
    private List tags;
    private List notices;
    private List replies;
    private CommentInfo comment;

    public CommentInfo getComment() {
        return comment;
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

    public void setAttachments(List list) {
        attachments = list;
    }

    public List getAttachments() {
        return attachments;
    }

    /**
     * Title and path both return the record's title, not MessageRecord.getPath. setRecord must
     * come first, or a NullPointerException follows.
     */
    @Override
    public String getTitle() {
        return record.getTitle();
    }

    public List getReplies() {
        return replies;
    }

    public MessageRecord getRecord() {
        return record;
    }

    @Override
    public String getPath() {
        return record.getTitle();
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

    public void setReplies(List list) {
        replies = list;
    }

    public void setRecord(MessageRecord messagerecord) {
        record = messagerecord;
    }

    public void setComment(CommentInfo commentinfo) {
        comment = commentinfo;
    }

    public void setItems(List list) {
        items = list;
    }

}
