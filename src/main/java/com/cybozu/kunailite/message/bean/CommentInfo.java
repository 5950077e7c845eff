/*
 * Serializable bean for an entry with an id, a name, string timestamps, an author, a level, a
 * type, an order, a version and several flags. As a Titled item it returns its name as its title.
 * MessageDetailData keeps one as its folder. Each setter writes only its own field, and nothing is
 * checked or derived between fields.
 */
package com.cybozu.kunailite.message.bean;

import com.cybozu.kunailite.ui.toolbar.Titled;

import java.io.Serializable;

public class CommentInfo implements Serializable, Titled {

    /**
     * The folder name doubles as the toolbar title, so a folder with a null name has a null title.
     */
    @Override
    public String getTitle() {
        return name;
    }

    private String id;
    private String name;
    /**
     * Both timestamps are kept as strings and never parsed here, so their format is whatever the
     * caller stores.
     */
    private String createdAt;
    private String updatedAt;
    private String author;
    /**
     * level defaults to 0 and isDeleted to false until set. Setting isDeleted leaves the
     * name untouched.
     */
    private int level;
    private boolean isDeleted;
    /**
     * type and order are plain ints that default to 0, and nothing in this class checks their
     * range.
     */
    private int type;
    private String description;
    private int order;
    /**
     * version is an opaque string that this class never interprets.
     */
    private String version;
    /**
     * syncEnabled and selectable default to false until their setters run.
     */
    private boolean syncEnabled;
    private boolean selectable;

    public void setId(String s) {
        id = s;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getId() {
        return id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setAuthor(String s) {
        author = s;
    }

    public String getAuthor() {
        return author;
    }

    public void setName(String s) {
        name = s;
    }

    public void setUpdatedAt(String s) {
        updatedAt = s;
    }

    public void setLevel(int i) {
        level = i;
    }

    public void setCreatedAt(String s) {
        createdAt = s;
    }

    public void setDeleted(boolean flag) {
        isDeleted = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int i) {
        type = i;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) {
        description = s;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int i) {
        order = i;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String s) {
        version = s;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean flag) {
        syncEnabled = flag;
    }

    public void setSelectable(boolean flag) {
        selectable = flag;
    }

}
