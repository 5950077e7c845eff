/*
 * Describes one queued sync task: its category, owner, file, status, error code, date and
 * progress, plus a payload holding one serialized RecordInfo. setContent and getContent convert
 * between the RecordInfo and the payload bytes with Java serialization. fromCursor builds a task
 * from five consecutive query columns, and isFinished and isValid classify the task from its
 * status, error code and category.
 */
package com.cybozu.kunailite.common.bean;

import android.database.Cursor;

import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransferTask implements Serializable {
    private long id;
    private ActionType category;
    private String owner;
    private String fileName;
    private SyncStatus status;
    private String errorCode;
    private Date date;
    private byte[] payload;
    private String remark;
    private int progress;
    private String path;

    /**
     * @param payload the payload to set
     */
    public void setPayload(byte[] payload) {
        // A null argument keeps the current payload; any other array is copied, so later changes
        // by the caller do not reach the task.
        if (payload != null) {
            this.payload = payload.clone();
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public ActionType getCategory() {
        return category;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public RecordInfo getContent() {
        ObjectInputStream ois = null;
        // Reads back what setContent wrote; on a corrupt stream, an I/O failure or an unknown
        // class it logs the warning and returns null.
        try {
            ois = new ObjectInputStream(
                    new ByteArrayInputStream(payload));
            return (RecordInfo) ois.readObject();
        } catch (StreamCorruptedException e) {
            Logger.warning(e);
        } catch (IOException e) {
            Logger.warning(e);
        } catch (ClassNotFoundException e) {
            Logger.warning(e);
        }
        return null;
    }

    /**
     * @return the payload
     */
    public byte[] getPayload() {
        return payload;
    }

    public int getProgress() {
        return progress;
    }

    public String getRemark() {
        return remark;
    }

    public String getOwner() {
        return owner;
    }

    public SyncStatus getStatus() {
        return status;
    }

    public boolean isFinished() {
        // Editing, Execute and Postponed count as unfinished, and any status other than Error
        // counts as finished. Error counts as finished when errorCode passes
        // androidx.core.app.h.e, or when the part before its first colon is "cbmb_network_00001",
        // e.g. "cbmb_network_00001:x" is finished and any other code is not.
        SyncStatus status = this.status;
        if (status != SyncStatus.Editing && status != SyncStatus.Execute && status != SyncStatus.Postponed) {
            if (status == SyncStatus.Error) {
                if (androidx.core.app.h.e(errorCode)) {
                    return true;
                }
                String originCode = errorCode.split(":")[0];
                return !androidx.core.app.h.e(originCode) && originCode.equals("cbmb_network_00001");
            }
            return true;
        }
        return false;
    }

    public void setContent(RecordInfo message) {
        // On IOException the old payload stays and the warning is logged.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(message);
            oos.close();
            payload = baos.toByteArray();
        } catch (IOException e) {
            Logger.warning(e);
        }
    }

    public String getPath() {
        return path;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Date getDate() {
        return date;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setCategory(ActionType category) {
        this.category = category;
    }

    public boolean isValid() {
        // status and category are matched by their ordinals
        int statusOrdinal = status.ordinal();
        // Accepts only status ordinals 0 and 2 to 5, then only the listed category ordinals;
        // status and category must be set, and reordering either enum changes the result.
        if (statusOrdinal != 0 && statusOrdinal != 2 && statusOrdinal != 3 && statusOrdinal != 4
                && statusOrdinal != 5) {
            return false;
        }
        int categoryOrdinal = category.ordinal();
        switch (categoryOrdinal) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 30:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
                return true;
            default:
                return false;
        }
    }

    public void setStatus(SyncStatus status) {
        this.status = status;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Reads the columns offset to offset+4 in this order: category code, file name, status key,
     * error code, and a timestamp in milliseconds stored as text. id, owner, payload, remark,
     * progress and path stay unset.
     */
    public static TransferTask fromCursor(Cursor cursor, int offset) {
        TransferTask task = new TransferTask();
        task.category = ActionType.fromCode(cursor.getString(offset));
        task.fileName = cursor.getString(offset + 1);
        task.status = SyncStatus.fromResourceKey(cursor.getString(offset + 2));
        task.errorCode = cursor.getString(offset + 3);
        int offset4 = offset + 4;
        // A null timestamp column leaves date null.
        if (!cursor.isNull(offset4)) {
            // The millis are formatted as "yyyy-MM-dd HH:mm:ss" text and parsed back with a
            // formatter for the zone id from KunaiCommonUtil.getTimeZoneId, so the date keeps
            // whole seconds only; a parse failure leaves date null.
            String tz = KunaiCommonUtil.getTimeZoneId();
            String timestamp = KunaiCommonUtil.formatDateMillis(Long.parseLong(cursor.getString(offset4)),
                    "yyyy-MM-dd HH:mm:ss");

            SimpleDateFormat format = KunaiCommonUtil.createTimeZoneFormat(tz, "yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = format.parse(timestamp);
            } catch (ParseException e) {
                Logger.warning(e);
            }
            task.date = date;
        }
        return task;
    }

}
