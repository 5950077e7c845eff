package com.cybozu.kunailite.common.bean;

import com.cybozu.kunailite.common.constant.AppType;

import java.io.Serializable;

/**
 * Holds a task and its AppType together. Both are serialized along with the pair, including the
 * task's payload bytes.
 */
public class TaskPair implements Serializable {

    private AppType attachment;
    private TransferTask task;

    /**
     * @return the attachment
     */
    public AppType getAttachment() {
        return attachment;
    }

    /**
     * @return the task
     */
    public TransferTask getTask() {
        return task;
    }

    /**
     * @param attachment the attachment to set
     */
    public void setAttachment(AppType attachment) {
        this.attachment = attachment;
    }

    /**
     * @param task the task to set
     */
    public void setTask(TransferTask task) {
        this.task = task;
    }

}
