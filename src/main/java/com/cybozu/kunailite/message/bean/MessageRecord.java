/*
 * Serializable record of one message. It holds a numeric id, a subject, a type string, a path, a
 * url, a master id, a creator and a modifier, a body and an HTML body, version data, update and
 * snapshot times as longs, a follow count and many state flags. MessageDetailData holds one and
 * draws its title from the subject and its path from masterId, not from path. Fields are set one
 * at a time with no checks between them.
 */
package com.cybozu.kunailite.message.bean;

import java.io.Serializable;

/**
 * Both AttachmentInfo fields are Serializable, so the whole record serializes. creator and
 * modifier stay null until set.
 */
public class MessageRecord implements Serializable {

    /**
     * id is an int, separate from masterId, and defaults to 0.
     */
    private int id;
    private String subject;
    /** No reply carries a thread type; col_type is NOT NULL, so a thread is stored as type 0. */
    private String type = "0";
    /**
     * MessageDetailData.getPath reads masterId instead of path, so setting path alone does not
     * change that path.
     */
    private String path;
    private String url;
    private String masterId;
    private AttachmentInfo creator;
    private AttachmentInfo modifier;
    private boolean shared;
    private boolean locked;
    private boolean pinned;
    private boolean hidden;
    private boolean archived;
    /**
     * updatedAt and snapshotDatetime are longs that default to 0, and this class never compares
     * them.
     */
    private long updatedAt;
    /**
     * followCount defaults to 0 until setFollowCount is called.
     */
    private int followCount;
    private String version;
    /**
     * hasVersion is set apart from version, so setting version does not set it.
     */
    private boolean hasVersion;
    private String body;
    /**
     * htmlBody sits alongside body with no conversion between them.
     */
    private String htmlBody;
    private boolean draft;
    private boolean needConfirm;
    /**
     * needConfirm and confirmed are separate flags, and neither setter changes the other.
     */
    private boolean confirmed;
    private boolean snapshot;
    private long snapshotDatetime;
    private boolean read;
    private boolean favorite;
    /**
     * followHidden, pending and restricted have getters but no setter in this class, so a newly
     * built record reports false for all three.
     */
    private boolean followHidden;
    private boolean pending;
    private boolean restricted;
    private boolean visible;
    /**
     * needsSync is read through needsSync(), and like the three flags above it has no setter here.
     */
    private boolean needsSync;

    public String getSubject() {
        return subject;
    }

    public void setId(int i) {
        id = i;
    }

    public int getFollowCount() {
        return followCount;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setHidden(boolean flag) {
        hidden = flag;
    }

    /**
     * modifier may stay null even when creator is set, so callers must check each one separately.
     */
    public AttachmentInfo getModifier() {
        return modifier;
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

    public void setSubject(String s) {
        subject = s;
    }

    public void setMasterId(String s) {
        masterId = s;
    }

    public void setUrl(String s) {
        url = s;
    }

    public void setPinned(boolean flag) {
        pinned = flag;
    }

    /**
     * setType accepts any string, including null, and the new value replaces the default "0".
     */
    public void setType(String s) {
        type = s;
    }

    public void setCreator(AttachmentInfo attachmentinfo) {
        creator = attachmentinfo;
    }

    public AttachmentInfo getCreator() {
        return creator;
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

    public void setModifier(AttachmentInfo attachmentinfo) {
        modifier = attachmentinfo;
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

    /**
     * followCount is not checked, so a negative value is stored as it is.
     */
    public void setFollowCount(int i) {
        followCount = i;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String s) {
        version = s;
    }

    public void setHasVersion(boolean flag) {
        hasVersion = flag;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String s) {
        body = s;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public void setHtmlBody(String s) {
        htmlBody = s;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean flag) {
        draft = flag;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(boolean flag) {
        needConfirm = flag;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean flag) {
        confirmed = flag;
    }

    public boolean isSnapshot() {
        return snapshot;
    }

    public void setSnapshot(boolean flag) {
        snapshot = flag;
    }

    public long getSnapshotDatetime() {
        return snapshotDatetime;
    }

    public void setSnapshotDatetime(long l) {
        snapshotDatetime = l;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean flag) {
        read = flag;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean flag) {
        favorite = flag;
    }

    public boolean isFollowHidden() {
        return followHidden;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public boolean needsSync() {
        return needsSync;
    }

}
