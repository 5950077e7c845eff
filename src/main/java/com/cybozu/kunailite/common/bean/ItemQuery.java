/*
 * Describes a lookup by kind, keyword, limit, source and timestamp. Each setter returns this, so a
 * query can be built in one chained expression, such as new
 * ItemQuery().setKeyword("x").setLimit(20).
 */
package com.cybozu.kunailite.common.bean;

import com.cybozu.kunailite.common.constant.AppType;

public class ItemQuery {
    private ItemType kind;
    private String keyword;
    /**
     * limit defaults to 0 and is not range-checked, so negative values are kept as given.
     */
    private int limit;
    private AppType source;
    private long timestamp;

    public ItemQuery() {
    }

    /**
     * Covers the keyword-plus-limit case; kind and source stay null and timestamp stays 0.
     */
    public ItemQuery(String paramString, int paramInt) {
        this.keyword = paramString;
        this.limit = paramInt;
    }

    public ItemType getKind() {
        return kind;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getLimit() {
        return limit;
    }

    public AppType getSource() {
        return source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ItemQuery setKind(ItemType paramItemType) {
        this.kind = paramItemType;
        return this;
    }

    public ItemQuery setKeyword(String paramString) {
        this.keyword = paramString;
        return this;
    }

    public ItemQuery setLimit(int paramInt) {
        this.limit = paramInt;
        return this;
    }

    public ItemQuery setSource(AppType paramAppType) {
        this.source = paramAppType;
        return this;
    }

    public ItemQuery setTimestamp(long paramLong) {
        this.timestamp = paramLong;
        return this;
    }

}
