/*
 * Serializable content with a path and a title; TransferTask stores one as its serialized payload.
 */
package com.cybozu.kunailite.common.bean;

import java.io.Serializable;

public interface RecordInfo extends Serializable {
    public abstract String getPath();

    public abstract String getTitle();
}
