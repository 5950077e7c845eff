/*
 * Extends FileItem with a path, MIME type, second name, position, a DownloadState, a content type
 * and a storage type. getTypeName returns the stored path, and getDisplayName passes that same
 * path to h.b.
 */
package com.cybozu.kunailite.common.bean;

import androidx.core.app.h;

import com.cybozu.kunailite.common.constant.DownloadState;

import java.io.Serializable;

public class ExternalFileItem extends FileItem implements Serializable {
    private String mimeType;
    private String path;
    private String name2;
    private int position;
    private DownloadState settings;
    private String contentType;
    private int storageType;

    public void setPosition(int paramInt) {
        this.position = paramInt;
    }

    @Override
    public String getTypeName() {
        // The type name here is the path field, not the extension inherited from FileItem, so a
        // null path gives null.
        return this.path;
    }

    public void setPath(String paramString) {
        this.path = paramString;
    }

    public void setName2(String paramString) {
        this.name2 = paramString;
    }

    public void setMimeType(String paramString) {
        this.mimeType = paramString;
    }

    public int getPosition() {
        return position;
    }

    public String getName2() {
        return name2;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getDisplayName() {
        // Casting the path to Object makes the compiler pick the h.b overload that accepts an
        // Object.
        return h.b((Object) this.path);
    }

    public DownloadState getSettings() {
        return settings;
    }

    public void setSettings(DownloadState paramDownloadState) {
        this.settings = paramDownloadState;
    }

    /**
     * The server's mime_type of the file (mimeType above holds the owner's id instead).
     */
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String paramString) {
        this.contentType = paramString;
    }

    /**
     * Where the file is kept on the server; 3 marks a draft attachment.
     */
    public int getStorageType() {
        // Returned as stored; it reads 0 until setStorageType is called.
        return storageType;
    }

    public void setStorageType(int paramInt) {
        this.storageType = paramInt;
    }

}
