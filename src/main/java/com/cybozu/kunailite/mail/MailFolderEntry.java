/*
 * Plain data holder for one level of the mail list's folder navigation; its constructor sets
 * nothing, so every field starts at its Java default of null, false or 0.
 */
package com.cybozu.kunailite.mail;

/**
 * メールリストで選択中の階層情報を持つクラスです。
 */
class MailFolderEntry {

    String title;

    String subtitle;

    boolean checked;

    private String label;

    private int position;

    MailFolderEntry(MailListFragment fragment, ListRefreshCallback callback) {
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public void setLabel(String s) {
        label = s;
    }

    public void setPosition(int i) {
        position = i;
    }
}
