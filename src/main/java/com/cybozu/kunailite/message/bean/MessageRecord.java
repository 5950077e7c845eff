package com.cybozu.kunailite.message.bean;

import java.io.Serializable;

/**
 * Both AttachmentInfo fields are Serializable, so the whole record serializes. thumbnail and
 * attachment stay null until set.
 */
public class MessageRecord implements Serializable {

    private int id;
    private String title;
    private String type;
    /**
     * This path has its own getter and differs from MessageDetailData.getPath, which returns the
     * title.
     */
    private String path;
    private String url;
    private String owner;
    private AttachmentInfo attachment;
    private AttachmentInfo thumbnail;
    private boolean shared;
    /**
     * locked is only stored; the setters here still change a locked record.
     */
    private boolean locked;
    private boolean pinned;
    private boolean hidden;
    private boolean archived;
    /**
     * updatedAt is kept exactly as given; nothing here fixes its unit or clock.
     */
    private long updatedAt;
    /**
     * count defaults to 0 until setCount is called.
     */
    private int count;

    public String getTitle() {
        return title;
    }

    public void setId(int i) {
        id = i;
    }

    public int getCount() {
        return count;
    }

    public String getOwner() {
        return owner;
    }

    public void setHidden(boolean flag) {
        hidden = flag;
    }

    public AttachmentInfo getThumbnail() {
        return thumbnail;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public boolean isShared() {
        return shared;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String s) {
        title = s;
    }

    public void setOwner(String s) {
        owner = s;
    }

    public void setUrl(String s) {
        url = s;
    }

    public void setPinned(boolean flag) {
        pinned = flag;
    }

    public void setType(String s) {
        type = s;
    }

    public void setAttachment(AttachmentInfo attachmentinfo) {
        attachment = attachmentinfo;
    }

    public AttachmentInfo getAttachment() {
        return attachment;
    }

    public void setArchived(boolean flag) {
        archived = flag;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setThumbnail(AttachmentInfo attachmentinfo) {
        thumbnail = attachmentinfo;
    }

    public void setShared(boolean flag) {
        shared = flag;
    }

    public void setUpdatedAt(long l) {
        updatedAt = l;
    }

    public void setLocked(boolean flag) {
        locked = flag;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setCount(int i) {
        count = i;
    }

    public boolean isPinned() {
        return pinned;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String s) {
        path = s;
    }

}
