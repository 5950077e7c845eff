package com.cybozu.kunailite.message.bean;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.bean.Timestamped;

import java.io.Serializable;

/**
 * Serializing an item also serializes transfer, so a non-null TransferTask must be serializable or
 * writing the item throws.
 */
public class CommentItem implements Serializable, Timestamped {

    private boolean isRead;
    private int commentCount;
    private boolean hasAttachment;
    private boolean isFlagged;
    private boolean isPinned;
    private String author;
    private String text;
    private String date;
    private String time;
    private String name;
    private boolean isSelected;
    /**
     * timestamp is the value Timestamped exposes. Of the three other times, only readTime and
     * modifiedTime affect the icon, and lastCommentTime is just stored.
     */
    private long timestamp;
    private long readTime;
    private long modifiedTime;
    private long lastCommentTime;
    private TransferTask transfer;
    private boolean isExpanded;

    public void setExpanded(boolean flag) {
        isExpanded = flag;
    }

    public void setModifiedTime(long l) {
        modifiedTime = l;
    }

    public void setLastCommentTime(long l) {
        lastCommentTime = l;
    }

    public void setReadTime(long l) {
        readTime = l;
    }

    public void setSelected(boolean flag) {
        isSelected = flag;
    }

    public void setPinned(boolean flag) {
        isPinned = flag;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String s) {
        author = s;
    }

    public void setTime(String s) {
        time = s;
    }

    public void setHasAttachment(boolean flag) {
        hasAttachment = flag;
    }

    public void setName(String s) {
        name = s;
    }

    public void setRead(boolean flag) {
        isRead = flag;
    }

    public void setText(String s) {
        text = s;
    }

    public void setDate(String s) {
        date = s;
    }

    public void setCommentCount(int i) {
        commentCount = i;
    }

    public void setTimestamp(long l) {
        timestamp = l;
    }

    public void setTransfer(TransferTask transfertask) {
        transfer = transfertask;
    }

    public void setFlagged(boolean flag) {
        isFlagged = flag;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public int getCommentCount() {
        return commentCount;
    }

    // Comments modified after the last read show the unread icon
    public int getIconResource() {
        int flag;
        int iconResource;
        // With no comments, the add-comment icon is used and read state is ignored.
        if (commentCount > 0) {
            flag = R.drawable.common_button_comment;
        } else {
            flag = R.drawable.common_button_add_comment;
        }
        iconResource = flag;
        if (commentCount > 0) {
            // An item marked read keeps the plain comment icon, even when modifiedTime is later
            // than readTime.
            if (isRead) {
                iconResource = flag;
            } else {
                iconResource = flag;
                // The comparison is strict, so equal times count as read. With readTime 100 and
                // modifiedTime 150 the icon is unread, but with both at 150 it stays plain.
                if (readTime < modifiedTime) {
                    iconResource = R.drawable.common_button_comment_unread;
                }
            }
        }
        return iconResource;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public long getReadTime() {
        return readTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getTime() {
        return time;
    }

    public long getLastCommentTime() {
        return lastCommentTime;
    }

    public TransferTask getTransfer() {
        return transfer;
    }

}
