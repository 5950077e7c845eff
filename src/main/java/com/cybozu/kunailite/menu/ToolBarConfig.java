/*
 * Pairs a back-link configuration with a raw, untyped list of items; both stay null until their
 * setters run.
 */
package com.cybozu.kunailite.menu;

import java.util.List;

public class ToolBarConfig {

    private BackLinkConfig backLink;
    private List items;

    public BackLinkConfig getBackLink() {
        return backLink;
    }

    public List getItems() {
        return items;
    }

    public void setBackLink(BackLinkConfig backLink) {
        this.backLink = backLink;
    }

    public void setItems(List items) {
        this.items  = items;
    }
}
