package com.cybozu.kunailite.common.bean;

/**
 * Orders files before directories, each group by case-insensitive name. The timeStamp argument is
 * not kept.
 */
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
        int i=1;
        SortableEntry sortableEntry = (SortableEntry) paramObject;
        // A pinned receiver always compares greater (1), and so does a directory compared with a
        // file. The other entry's pinned flag is not read.
        if (!pinned) {
            if (directory) {
                if (sortableEntry.directory) {
                    int j = name.toLowerCase().compareTo(sortableEntry.name.toLowerCase());
                    return j;
                }
            } else {
                if (sortableEntry.directory) {
                    return -1;
                }
                // Lowercases with the default locale. For example, "b.txt" against "A.txt" gives a
                // positive result, so "A.txt" sorts first.
                return name.toLowerCase().compareTo(sortableEntry.name.toLowerCase());
            }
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
