/*
 * Parcelable model for one checkable entry, identified by its key within a group, with display
 * text, position, flags such as checked, enabled and visible, and extra strings. Equality uses the
 * key and group id, and hashCode uses the key as a number. writeToParcel writes only part of the
 * fields; label, index and imageUrl are not written.
 */
package com.cybozu.kunailite.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybozu.kunailite.common.log.Logger;

public class CheckBoxBean implements Parcelable {

    /**
     * Raw Creator type; whatever it reads must follow the order writeToParcel writes.
     */
    public static final Creator CREATOR = new CheckBoxBeanCreator();

    String key;
    String value;
    int position;
    boolean checked;
    boolean enabled;
    int groupId;
    boolean visible = true;
    String extraA;
    String extraB;
    boolean selectedOnce = false;
    /**
     * Code and state of the event member the bean was built from.
     */
    String code;
    String state;
    /**
     * Avatar url of a user entry; not written to a Parcel.
     */
    private String imageUrl;
    private String label;

    /**
     * -1 until setIndex is called.
     */
    private int index = -1;

    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof CheckBoxBean) {
                CheckBoxBean bean = (CheckBoxBean) o;
                // Needs a non-null key and a nonzero group id on this bean, and both must match
                // the other's; a bean with a null key or group 0 equals nothing, itself included.
                return this.key != null && this.groupId != 0
                        && this.key.equals(bean.key) && this.groupId == bean.groupId;
            }
            return false;
        }
        return false;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return the groupId
     */
    public int getGroupId() {
        return groupId;
    }

    @Override
    public int hashCode() {
        try {
            // A numeric key is its own hash, e.g. "123" gives 123; a null or non-numeric key logs
            // the NumberFormatException and falls back to the identity hash.
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            Logger.warning(e);
        }
        return super.hashCode();
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelectedOnce() {
        return selectedOnce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the wire format: key, value, position, checked, visible, enabled, groupId,
        // selectedOnce, extraA, extraB, code, state. The booleans go through writeValue as Boolean
        // objects, so they must be read back with readValue.
        dest.writeString(key);
        dest.writeString(value);
        dest.writeInt(position);
        dest.writeValue(Boolean.valueOf(checked));
        dest.writeValue(Boolean.valueOf(visible));
        dest.writeValue(Boolean.valueOf(enabled));
        dest.writeInt(groupId);
        dest.writeValue(Boolean.valueOf(selectedOnce));
        dest.writeString(extraA);
        dest.writeString(extraB);
        dest.writeString(code);
        dest.writeString(state);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getExtraB() {
        return extraB;
    }

    public String getKey() {
        return key;
    }

    public void setExtraB(String extraB) {
        this.extraB = extraB;
    }

    public String getExtraA() {
        return extraA;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setExtraA(String extraA) {
        this.extraA = extraA;
    }

    public int getPosition() {
        return position;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelectedOnce(boolean selectedOnce) {
        this.selectedOnce = selectedOnce;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
