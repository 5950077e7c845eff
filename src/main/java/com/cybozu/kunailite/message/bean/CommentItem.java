/*
 * Serializable model of one list item. It holds read, flagged, pinned, selected and expanded
 * state, the author and text, date and time strings, follow counts, several long times and an
 * optional transfer task. Its one computed value, getIconResource, picks a drawable from
 * followCount, isRead, readTime and modifiedDatetime. getTimestamp meets the Timestamped contract
 * by returning the timestamp field, and every other member is a plain getter or setter.
 */
package com.cybozu.kunailite.message.bean;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.bean.Timestamped;

import java.io.Serializable;

public class CommentItem implements Serializable, Timestamped {

    private boolean isRead;
    /**
     * followCount drives the icon choice, and a count of 0 or below counts as no comments.
     */
    private int followCount;
    private boolean hasAttachment;
    private boolean isFlagged;
    private boolean isPinned;
    private String author;
    private String text;
    /**
     * date and time are strings kept apart from the long time fields, and nothing here keeps them
     * in step.
     */
    private String date;
    private String time;
    private String name;
    private boolean isSelected;
    /**
     * timestamp is the value Timestamped exposes. Of the three other times, only readTime and
     * modifiedDatetime affect the icon, and lastFollowTime is just stored.
     */
    private long timestamp;
    private long readTime;
    private long modifiedDatetime;
    private long lastFollowTime;
    /**
     * transfer is held by reference and may be null, and this class never reads into it.
     */
    private TransferTask transfer;
    private boolean isExpanded;
    private String id;
    private String subject;
    private String senderName;
    private boolean favorite;
    private boolean needConfirm;
    private boolean snapshot;
    private long lastUpdate;
    private boolean pending;
    private boolean followHidden;
    /**
     * No method in this class assigns latestFollowNo or readFollowNo, so a newly built item
     * reports 0 for both.
     */
    private int latestFollowNo;
    private int readFollowNo;

    public void setExpanded(boolean flag) {
        isExpanded = flag;
    }

    public void setModifiedDatetime(long l) {
        modifiedDatetime = l;
    }

    public void setLastFollowTime(long l) {
        lastFollowTime = l;
    }

    /**
     * getIconResource compares readTime against modifiedDatetime, so both must use the same unit
     * and origin for the unread icon to be right.
     */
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

    /**
     * isRead overrides the time comparison, so an item marked read never shows the unread icon.
     */
    public void setRead(boolean flag) {
        isRead = flag;
    }

    public void setText(String s) {
        text = s;
    }

    public void setDate(String s) {
        date = s;
    }

    public void setFollowCount(int i) {
        followCount = i;
    }

    /**
     * setTimestamp is the only method here that changes the value getTimestamp returns.
     */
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

    public int getFollowCount() {
        return followCount;
    }

    // Comments modified after the last read show the unread icon
    public int getIconResource() {
        // flag holds the base icon, which is the comment icon when there is at least one follow
        // and the add-comment icon otherwise.
        int flag;
        int iconResource;
        if (followCount > 0) {
            flag = R.drawable.common_button_comment;
        } else {
            flag = R.drawable.common_button_add_comment;
        }
        iconResource = flag;
        // With followCount 0 or negative this block is skipped, so the add-comment icon is
        // returned even for an unread item whose modifiedDatetime is later than its readTime.
        if (followCount > 0) {
            // An item marked read keeps the plain comment icon, even when modifiedDatetime is
            // later than readTime.
            if (isRead) {
                iconResource = flag;
            } else {
                // Starting from the base icon means an unread item with no newer change still gets
                // the plain comment icon.
                iconResource = flag;
                // The comparison is strict, so equal times count as read. With readTime 100 and
                // modifiedDatetime 150 the icon is unread, but with both at 150 it stays plain.
                if (readTime < modifiedDatetime) {
                    iconResource = R.drawable.common_button_comment_unread;
                }
            }
        }
        // The result is always one of three drawables: add-comment, comment or comment-unread.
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

    public long getModifiedDatetime() {
        return modifiedDatetime;
    }

    public String getTime() {
        return time;
    }

    public long getLastFollowTime() {
        return lastFollowTime;
    }

    public TransferTask getTransfer() {
        return transfer;
    }

    public String getId() {
        return id;
    }

    public void setId(String s) {
        id = s;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String s) {
        subject = s;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String s) {
        senderName = s;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean flag) {
        favorite = flag;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(boolean flag) {
        needConfirm = flag;
    }

    public boolean isSnapshot() {
        return snapshot;
    }

    public void setSnapshot(boolean flag) {
        snapshot = flag;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long l) {
        lastUpdate = l;
    }

    public void setPending(boolean flag) {
        pending = flag;
    }

    public boolean isFollowHidden() {
        return followHidden;
    }

    public int getLatestFollowNo() {
        return latestFollowNo;
    }

    public int getReadFollowNo() {
        return readFollowNo;
    }

}
