/*
 * Abstract serializable base for file entries that holds a name, label, file path, extension and
 * size, with each subclass supplying getTypeName.
 */
package com.cybozu.kunailite.common.bean;

import java.io.File;
import java.io.Serializable;

public abstract class FileItem implements Serializable {
    private String name;
    private String label;
    private String filePath;
    private String extension;
    private long size;

    public abstract String getTypeName();

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getExtension() {
        return extension;
    }

    public long getSize() {
        return size;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setName(String paramString) {
        this.name = paramString;
    }

    public void setLabel(String paramString) {
        this.label = paramString;
    }

    public String getParentDirectory() {
        // Worked out from filePath on each call: for "/a/b/c.txt" it gives "/a/b", and a path with
        // no separator gives null. A null filePath makes the File constructor throw
        // NullPointerException.
        return new File(this.filePath).getParent();
    }

    public void setExtension(String paramString) {
        this.extension = paramString;
    }

    public void setFilePath(String paramString) {
        this.filePath = paramString;
    }

    public void setSize(long paramLong) {
        this.size = paramLong;
    }

}
