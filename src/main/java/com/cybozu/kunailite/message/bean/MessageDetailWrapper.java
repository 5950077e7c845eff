package com.cybozu.kunailite.message.bean;

import com.cybozu.kunailite.common.bean.NameValue;

import java.io.Serializable;
import java.util.List;

/**
 * For serialization to succeed, the untyped items list and the NameValue must hold serializable
 * content. The lists are stored and returned as given.
 */
public class MessageDetailWrapper implements Serializable {

    private CommentInfo comment;
    private NameValue nameValue;
    private List items;

    public CommentInfo getComment() {
        return comment;
    }

    public NameValue getNameValue() {
        return nameValue;
    }

    public List getItems() {
        return items;
    }

    public void setComment(CommentInfo commentinfo) {
        comment = commentinfo;
    }

    public void setNameValue(NameValue namevalue) {
        nameValue = namevalue;
    }

    public void setItems(List list) {
        items = list;
    }

}
