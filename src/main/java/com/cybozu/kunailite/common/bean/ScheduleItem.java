package com.cybozu.kunailite.common.bean;

/**
 * Plain holder for one schedule entry. Nothing here validates or links fields: each setter stores
 * its value as given, and strings stay null and numbers 0 until set. The one exception is
 * schemaVersion.
 */
public class ScheduleItem {
    private String tag;
    private int startHour;
    private int startMinute;
    private int endHour;
    private String endTime;
    private String folderName;
    private String link;

    private String subject;
    private String recurrence;
    private String location;

    private String notes;
    private String label;
    private String summary;
    private String parentId;
    private String organizer;
    private String startTime;

    private int color;
    private boolean checked;
    private boolean completed;
    private boolean visible;
    private String repeatRule;
    private String description;
    private String thumbnail;

    private String hash;
    private String sharedWith;
    private boolean deleted;
    private String createdAt;
    private long createdTime;
    private String modifiedBy;
    private long updatedTime;
    private String path;
    private String extra;

    private String author;
    private String version;
    /**
     * Starts at 1 rather than 0, so an item that never had it set still reports version 1.
     */
    private int schemaVersion = 1;
    private String state;
    private int priority;
    private int status;
    private int sortOrder;
    private int attachmentCount;

    private int repeatType;
    private int repeatCount;
    private long expireTime;
    private String remark;

    private String title;
    private String memo;
    private String note;
    private String attendees;
    private String owner;
    private String detail;

    private int type;
    private int level;
    private int position;

    private String category;
    private String ownerName;
    private String contentType;

    /**
     * Returns if the schedule is completed.
     *
     * @return true if the schedule is completed; false otherwise.
     */
    public boolean isCompleted() {
        // Only a stored flag; nothing here derives it from status or state.
        return completed;
    }

    /**
     * Sets the completed flag.
     *
     * @param completed
     *            the completed to set
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the startTime.
     *
     * @return the startTime
     */
    public String getStartTime() {
        // Held apart from startHour and startMinute; setting one never updates the others.
        return startTime;
    }

    /**
     * Sets the recurrence.
     *
     * @param recurrence
     *            the recurrence to set
     */
    public void setRecurrence(String recurrence) {
        this.recurrence = recurrence;
    }

    /**
     * Gets the link.
     *
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the label.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the parentId.
     *
     * @param parentId
     *            the parentId to set
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Sets the startMinute.
     *
     * @param startMinute
     *            the startMinute to set
     */
    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    /**
     * Sets the thumbnail.
     *
     * @param thumbnail
     *            the thumbnail to set
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Sets the tag.
     *
     * @param tag
     *            the tag to set
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Sets the title.
     *
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        // title and subject are separate fields; neither falls back to the other.
        this.title = title;
    }

    /**
     * Gets the summary.
     *
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Gets the notes.
     *
     * @return the notes
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Gets the location.
     *
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Sets the link.
     *
     * @param link
     *            the link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Sets the description.
     *
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the folderName.
     *
     * @return the folderName
     */
    public String getFolderName() {
        return folderName;
    }

    /**
     * Sets the folderName.
     *
     * @param folderName
     *            the folderName to set
     */
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Gets the attendees.
     *
     * @return the attendees
     */
    public String getAttendees() {
        return attendees;
    }

    /**
     * Sets the location.
     *
     * @param location
     *            the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Sets the author.
     *
     * @param author
     *            the author to set
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Sets the notes.
     *
     * @param notes
     *            the notes to set
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getMemo() {
        return memo;
    }

    /**
     * Gets the endHour.
     *
     * @return the endHour
     */
    public int getEndHour() {
        return endHour;
    }

    /**
     * Gets the startHour.
     *
     * @return the startHour
     */
    public int getStartHour() {
        return startHour;
    }

    /**
     * Sets the subject.
     *
     * @param subject
     *            the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Gets the checked.
     *
     * @return the checked
     */
    public boolean isChecked() {
        // checked and visible both default to false and are independent of each other.
        return checked;
    }

    /**
     * Gets the startMinute.
     *
     * @return the startMinute
     */
    public int getStartMinute() {
        return startMinute;
    }

    /**
     * Gets the repeatRule.
     *
     * @return the repeatRule
     */
    public String getRepeatRule() {
        return repeatRule;
    }

    /**
     * Sets the visible.
     *
     * @param visible
     *            the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sets the startHour.
     *
     * @param startHour
     *            the startHour to set
     */
    public void setStartHour(int startHour) {
        // Stored with no range check, so any value, including -7 or 25, is kept.
        this.startHour = startHour;
    }

    /**
     * Sets the state.
     *
     * @param state
     *            the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Sets the summary.
     *
     * @param summary
     *            the summary to set
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Sets the organizer.
     *
     * @param organizer
     *            the organizer to set
     */
    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    /**
     * Gets the endTime.
     *
     * @return the endTime
     */
    public String getEndTime() {
        // Independent of endHour, as startTime is of startHour; both are kept as given.
        return endTime;
    }

    /**
     * Sets the endHour.
     *
     * @param endHour
     *            the endHour to set
     */
    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    /**
     * Sets the hash.
     *
     * @param hash
     *            the hash to set
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Gets the recurrence.
     *
     * @return the recurrence
     */
    public String getRecurrence() {
        return recurrence;
    }

    /**
     * Gets the color.
     *
     * @return the color
     */
    public int getColor() {
        // An int stored as given; no range or format is enforced.
        return color;
    }

    /**
     * Sets the label.
     *
     * @param label
     *            the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets the tag.
     *
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * Sets the owner.
     *
     * @param owner
     *            the owner to set
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Gets the attachmentCount.
     *
     * @return the attachmentCount
     */
    public int getAttachmentCount() {
        // Set only by setAttachmentCount; this class holds no attachments to count.
        return attachmentCount;
    }

    /**
     * Sets the sortOrder.
     *
     * @param sortOrder
     *            the sortOrder to set
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Sets the priority.
     *
     * @param priority
     *            the priority to set
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Sets the color.
     *
     * @param color
     *            the color to set
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Sets the checked.
     *
     * @param checked
     *            the checked to set
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Gets the owner
     *
     */
    public String getOwner() {
        // owner, organizer, author and modifiedBy are separate fields; setting one leaves the
        // others unchanged.
        return owner;
    }

    /**
     * Gets the subject.
     *
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Gets the organizer.
     *
     * @return the organizer
     */
    public String getOrganizer() {
        return organizer;
    }

    /**
     * Gets the detail.
     *
     * @return the detail
     */
    public String getDetail() {
        return detail;
    }

    public void setAttendees(String attendees) {
        this.attendees = attendees;
    }

    /**
     * @return the hash
     */
    public String getHash() {
        return hash;
    }

    /**
     * @return the sharedWith
     */
    public String getSharedWith() {
        return sharedWith;
    }

    /**
     * @param sharedWith
     *            the sharedWith to set
     */
    public void setSharedWith(String sharedWith) {
        this.sharedWith = sharedWith;
    }

    /**
     * @return the deleted
     */
    public boolean isDeleted() {
        // Only marks this object; nothing is removed or cleared when it is set.
        return deleted;
    }

    /**
     * @param deleted
     *            the deleted to set
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * @return the createdAt
     */
    public String getCreatedAt() {
        // A String kept apart from createdTime; updating one leaves the other unchanged.
        return createdAt;
    }

    /**
     * @param createdAt
     *            the createdAt to set
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * @return the createdTime
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * @param createdTime
     *            the createdTime to set
     */
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * @return the modifiedBy
     */
    public String getModifiedBy() {
        return modifiedBy;
    }

    /**
     * @param modifiedBy
     *            the modifiedBy to set
     */
    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    /**
     * @return the updatedTime
     */
    public long getUpdatedTime() {
        // Changes only through setUpdatedTime; other setters do not refresh it.
        return updatedTime;
    }

    /**
     * @param updatedTime
     *            the updatedTime to set
     */
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path
     *            the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the extra
     */
    public String getExtra() {
        return extra;
    }

    /**
     * @param extra
     *            the extra to set
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the schemaVersion
     */
    public int getSchemaVersion() {
        return schemaVersion;
    }

    /**
     * @param schemaVersion
     *            the schemaVersion to set
     */
    public void setSchemaVersion(int schemaVersion) {
        // Replaces the default of 1; no lower bound is enforced, so 0 or negative values are kept.
        this.schemaVersion = schemaVersion;
    }

    public String getState() {
        // A String, unrelated to the int status field.
        return state;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        // Defaults to 0; no range is enforced.
        return priority;
    }

    /**
     * @return the sortOrder
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * @param attachmentCount
     *            the attachmentCount to set
     */
    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    /**
     * @return the repeatType
     */
    public int getRepeatType() {
        return repeatType;
    }

    /**
     * @param repeatType
     *            the repeatType to set
     */
    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    /**
     * @return the repeatCount
     */
    public int getRepeatCount() {
        // Not tied to repeatType or repeatRule; each is read and written on its own.
        return repeatCount;
    }

    /**
     * @param repeatCount
     *            the repeatCount to set
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * @return the expireTime
     */
    public long getExpireTime() {
        // 0 until set; no unit or clock is fixed by this class.
        return expireTime;
    }

    /**
     * @param expireTime
     *            the expireTime to set
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark
     *            the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @param note
     *            the note to set
     */
    public void setNote(String note) {
        // note, notes, memo and remark are four separate fields; setting one leaves the others
        // untouched.
        this.note = note;
    }

    /**
     * Gets the note.
     *
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * Sets the memo
     *
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getParentId() {
        return parentId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setRepeatRule(String repeatRule) {
        this.repeatRule = repeatRule;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * position, sortOrder and level are separate ints, all 0 until set.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
