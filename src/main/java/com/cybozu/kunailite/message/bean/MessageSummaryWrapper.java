package com.cybozu.kunailite.message.bean;

import com.cybozu.kunailite.common.bean.RecordInfo;

import java.util.List;

public class MessageSummaryWrapper implements RecordInfo {

    private MessageInfo info;
    private List items;

    public MessageInfo getInfo() {
        return info;
    }

    public List getItems() {
        return items;
    }

    /**
     * Title is the preview and path is the subject. Both read info, so setInfo must come first or
     * a NullPointerException follows.
     */
    @Override
    public String getTitle() {
        return info.getPreview();
    }

    @Override
    public String getPath() {
        return info.getSubject();
    }

    public void setInfo(MessageInfo messageinfo) {
        info = messageinfo;
    }

    public void setItems(List list) {
        items = list;
    }

}
