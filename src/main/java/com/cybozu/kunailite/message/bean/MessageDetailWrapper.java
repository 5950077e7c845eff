package com.cybozu.kunailite.message.bean;

import com.cybozu.kunailite.common.bean.NameValue;

import java.io.Serializable;
import java.util.List;

/**
 * For serialization to succeed, the nameValues list and the parent NameValue must hold
 * serializable content. The lists are stored and returned as given.
 */
public class MessageDetailWrapper implements Serializable {

    private CommentInfo info;
    private NameValue parent;
    private List<NameValue> nameValues;

    public CommentInfo getInfo() {
        return info;
    }

    public NameValue getParent() {
        return parent;
    }

    public List<NameValue> getNameValues() {
        return nameValues;
    }

    public void setInfo(CommentInfo commentinfo) {
        info = commentinfo;
    }

    public void setParent(NameValue namevalue) {
        parent = namevalue;
    }

    public void setNameValues(List<NameValue> list) {
        nameValues = list;
    }

}
