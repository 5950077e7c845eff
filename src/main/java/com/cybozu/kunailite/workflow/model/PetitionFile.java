package com.cybozu.kunailite.workflow.model;

import com.cybozu.kunailite.common.bean.ExternalFileItem;

/**
 *
 * PetitionFileクラス
 */
public class PetitionFile extends ExternalFileItem
{
    /**
     * Defaults to 0 until set; PetitionFileDao writes it to ITEM_ID and reads it back.
     */
    private long  itemId;

    /**
     * <p>Setter method for itemId.</p>
     * @param itemId
     *          itemId
     */
    public void setItemId(long itemId)
    {
        this.itemId = itemId;
    }

    /**
     * <p>Getter method for itemId.</p>
     * @return itemId
     */
    public long getItemId()
    {
        return itemId;
    }
}
