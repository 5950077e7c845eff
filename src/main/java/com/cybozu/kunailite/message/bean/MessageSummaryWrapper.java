package com.cybozu.kunailite.message.bean;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.RecordInfo;

import java.util.List;

public class MessageSummaryWrapper implements RecordInfo {

    private MessageInfo follow;
    private List<ExternalFileItem> files;

    public MessageInfo getFollow() {
        return follow;
    }

    public List<ExternalFileItem> getFiles() {
        return files;
    }

    /**
     * Title is the follow text and path is the follow id. Both read follow, so setFollow must come
     * first or a NullPointerException follows.
     */
    @Override
    public String getTitle() {
        return follow.getText();
    }

    @Override
    public String getPath() {
        return follow.getMasterId();
    }

    public void setFollow(MessageInfo messageinfo) {
        follow = messageinfo;
    }

    public void setFiles(List<ExternalFileItem> list) {
        files = list;
    }

}
