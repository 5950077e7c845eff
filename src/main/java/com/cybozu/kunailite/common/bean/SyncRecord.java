/*
 * Holds one record made of a source AppType, a Date and a long timestamp, a result code, an error
 * message, a URL, a name, a description, a ProgressStage and a ResultFilter. Every setter stores
 * its argument unchecked.
 */
package com.cybozu.kunailite.common.bean;

import com.cybozu.kunailite.common.constant.AppType;

import java.util.Date;

public class SyncRecord {
    private AppType source;
    private long timestamp;
    /**
     * Keeps the Date reference that was passed in, so later changes made to that Date object show
     * through getDate.
     */
    private Date date;
    /**
     * Starts at -1, so a record whose code was never set reads -1 rather than 0.
     */
    private int resultCode = -1;
    private String errorMessage;
    private String url;
    /**
     * progressStage and resultFilter stay null until set, which is also what their fromCode
     * lookups return for an unknown code.
     */
    private ProgressStage progressStage;
    private String name;
    private String description;
    private ResultFilter resultFilter;

    public SyncRecord() {
    }

    public ProgressStage getProgressStage() {
        return progressStage;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    public ResultFilter getResultFilter() {
        return resultFilter;
    }

    public void setProgressStage(ProgressStage paramProgressStage) {
        this.progressStage = paramProgressStage;
    }

    public void setUrl(String paramString) {
        this.url = paramString;
    }

    public void setName(String paramString) {
        this.name = paramString;
    }

    public void setDescription(String paramString) {
        this.description = paramString;
    }

    public void setDate(Date paramDate) {
        this.date = paramDate;
    }

    public void setResultFilter(ResultFilter paramResultFilter) {
        this.resultFilter = paramResultFilter;
    }

    public void setErrorMessage(String paramString) {
        this.errorMessage = paramString;
    }

    public void setSource(AppType paramAppType) {
        this.source = paramAppType;
    }

    public String getUrl() {
        return url;
    }

    public AppType getSource() {
        return source;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setResultCode(int paramInt) {
        this.resultCode = paramInt;
    }

    public void setTimestamp(long paramLong) {
        this.timestamp = paramLong;
    }

}
