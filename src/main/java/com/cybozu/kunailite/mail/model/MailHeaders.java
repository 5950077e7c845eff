/*
 * Holds selected header values of one mail as plain strings: content type, organization, sent
 * date, message and list ids, return path, reply-to, mailer, references, content id, user agent,
 * in-reply-to, encoding and priority. Each getter and setter stores or returns the value
 * unchanged, so any parsing or validation is left to the caller, and every field is null until it
 * is set.
 */
package com.cybozu.kunailite.mail.model;

public class MailHeaders {
    
    private String contentType;
    
    private String organization;
    
    /**
     * Kept as text rather than a date type, so no date format is enforced here.
     */
    private String sentDate;
    
    private String messageId;
    
    private String listId;
    
    private String returnPath;
    
    private String replyTo;
    
    /**
     * Its accessors are spelled getXMailer and setXMailer, with a capital X.
     */
    private String xMailer;
    
    /**
     * One string; any list of ids inside it is not split here.
     */
    private String references;
    
    private String contentId;
    
    private String userAgent;
    
    private String inReplyTo;
    
    private String encoding;
    
    /**
     * Also text, so no numeric range or allowed set of values is checked.
     */
    private String priority;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getInReplyTo() {
        return inReplyTo;
    }

    public void setInReplyTo(String inReplyTo) {
        this.inReplyTo = inReplyTo;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getReturnPath() {
        return returnPath;
    }

    public void setReturnPath(String returnPath) {
        this.returnPath = returnPath;
    }

    public String getXMailer() {
        return xMailer;
    }

    public void setXMailer(String xMailer) {
        this.xMailer = xMailer;
    }

    public String getReferences() {
        return references;
    }

    public void setReferences(String references) {
        this.references = references;
    }

}
