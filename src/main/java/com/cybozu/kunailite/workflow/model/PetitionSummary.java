package com.cybozu.kunailite.workflow.model;

/**
 * 申請QSアイテムModelクラス
 *
 */
public class PetitionSummary
{
    /** 件名 */
    private String title;

    /** インデックス */
    private int index;

    /** 状態 */
    private String status;

    /** 申請ラベル */
    private String label;

    /**
     * <p>Setter method for index.</p>
     *
     * @param index Set for index.
     */
    public void setIndex(int index)
    {
        // The index is a plain int with no range check, so a negative or out-of-range value is
        // stored as given.
        this.index = index;
    }

    /**
     * <p>Getter method for title.</p>
     *
     * @return Return the title.
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * <p>Getter method for status.</p>
     *
     * @return Return the status.
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * <p>Getter method for index.</p>
     *
     * @return Return the index.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * <p>Getter method for label.</p>
     *
     * @return Return the label.
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * <p>Setter method for title.</p>
     *
     * @param title Set for title.
     */
    public void setTitle(String title)
    {
        // Null is stored as given, so getTitle can return null and callers must allow for it.
        this.title = title;
    }

    /**
     * <p>Setter method for status.</p>
     *
     * @param status Set for status.
     */
    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * <p>Setter method for label.</p>
     *
     * @param label Set for label.
     */
    public void setLabel(String label)
    {
        this.label = label;
    }
}
