/*
 * Holds a name with directory, pinned and selected flags, and orders entries through compareTo.
 */
package com.cybozu.kunailite.common.bean;

public class SortableEntry implements Comparable {
    private boolean selected;
    private boolean pinned;
    private String name;
    private boolean directory;

    public SortableEntry(String name, long timeStamp, boolean isDirectory, boolean isPinned) {
        this.name = name;
        this.directory = isDirectory;
        this.pinned = isPinned;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(Object paramObject) {
        // i starts at 1 so that the cases falling through return 1: an unpinned directory against
        // an unpinned file, and a pinned entry against an unpinned one.
        int i=1;
        // The cast throws ClassCastException for any other type, and a null argument throws
        // NullPointerException when its pinned field is read.
        SortableEntry sortableEntry = (SortableEntry) paramObject;
        // A pinned entry compares greater than an unpinned one and equal to another pinned entry.
        // Among unpinned entries a directory compares greater (1) than a file.
        if (!pinned) {
            if (sortableEntry.pinned) {
                return -1;
            }
            if (directory) {
                if (sortableEntry.directory) {
                    // Two unpinned directories, and likewise two unpinned files, compare by
                    // lower-cased name, so "Docs" and "docs" give 0 and "a" sorts before "B".
                    int j = name.toLowerCase().compareTo(sortableEntry.name.toLowerCase());
                    return j;
                }
            } else {
                if (sortableEntry.directory) {
                    return -1;
                }
                return name.toLowerCase().compareTo(sortableEntry.name.toLowerCase());
            }
        } else if (sortableEntry.pinned) {
            i = 0;
        }
        return i;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isSelected() {
        return selected;
    }

}
