/*
 * Serializable holder for a name, title, summary and note; each with-method sets one field and
 * returns the same object, so a value is built by chaining, e.g. new
 * TextInfo().withName(n).withTitle(t).
 */
package com.cybozu.kunailite.common.bean;

import java.io.Serializable;

public class TextInfo implements Serializable {
    private String name;
    private String title;
    private String summary;
    private String note;

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getName() {
        return name;
    }

    public TextInfo withNote(String note) {
        // Changes and returns this instance rather than a copy, as do the other with-methods.
        this.note = note;
        return this;
    }

    public TextInfo withTitle(String title) {
        this.title = title;
        return this;
    }

    public TextInfo withSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public TextInfo withName(String name) {
        this.name = name;
        return this;
    }
}
