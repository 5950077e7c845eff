package com.cybozu.kunailite.message.bean;

import com.cybozu.kunailite.ui.toolbar.Titled;

import java.io.Serializable;

public class CommentInfo implements Serializable, Titled {

    /**
     * The comment text doubles as the toolbar title, so a comment with null text has a null title.
     */
    @Override
    public String getTitle() {
        return text;
    }

    private int id;
    private String text;
    private String createdAt;
    private String updatedAt;
    private String author;
    /**
     * level and id default to 0 and isDeleted to false until set. Setting isDeleted leaves the
     * text untouched.
     */
    private int level;
    private boolean isDeleted;

    public void setId(int i) {
        id = i;
    }

    public String getText() {
        return text;
    }

    public int getLevel() {
        return level;
    }

    public int getId() {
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

    public void setText(String s) {
        text = s;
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

}
