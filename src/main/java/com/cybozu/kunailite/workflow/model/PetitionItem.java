package com.cybozu.kunailite.workflow.model;

import java.io.Serializable;
import java.util.List;

/**
 *
 * PetitionItemクラス
 */
public class PetitionItem implements Serializable
{
    /** 項目コード */
    private String key;

    /** 申請ID */
    private String petitionId;

    /** 項目名 */
    private String name;

    /** 申請アイテムタイプ */
    private int type;

    /** 項目値 */
    private String value;

    /**
     * Raw List with no element type, so entries are unchecked and callers must cast them on read;
     * it stays null until set.
     */
    private List children;

    /** 右局揃え */
    private boolean rightAlign;

    /**
     * <p>Setter method for key.</p>
     * @param key
     *          key
     */
    public void setKey(String key)
    {
        // ItemDao.insert never writes the key; findByPetitionId fills it from the first column of
        // the row.
        this.key = key;
    }

    /**
     * <p>Getter method for key.</p>
     * @return key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * <p>Setter method for petitionId.</p>
     * @param petitionId
     *          petitionId
     */
    public void setPetitionId(String petitionId)
    {
        this.petitionId = petitionId;
    }

    /**
     * <p>Getter method for petitionId.</p>
     * @return petitionId
     */
    public String getPetitionId()
    {
        return petitionId;
    }

    /**
     * <p>Getter method for type.</p>
     * @return type
     */
    public int getType()
    {
        return type;
    }

    /**
     * <p>Getter method for value.</p>
     * @return value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * <p>右局揃え</p>
     * @return rightAlign
     */
    public boolean getRightAlign()
    {
        return rightAlign;
    }

    /**
     * <p>Setter method for type.</p>
     * @param type
     *          type
     */
    public void setType(int type)
    {
        // Written to the TYPE column as an int and read back the same way, with no range check.
        this.type = type;
    }

    /**
     * <p>Setter method for name.</p>
     * @param name
     *          name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * <p>Getter method for name.</p>
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * <p>Setter method for value.</p>
     * @param value
     *          value
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * <p>Getter method for children.</p>
     * @return children
     */
    public List getChildren()
    {
        return children;
    }

    /**
     * <p>Setter method for children.</p>
     * @param children
     *          children
     */
    public void setChildren(List children)
    {
        this.children = children;
    }

    /**
     * <p>右局揃え</p>
     *@param rightAlign
     *          右局揃えかどうか
     */
    public void setRightAlign(boolean rightAlign)
    {
        // ItemDao stores this as 1 or 0 in RIGHT_ALIGN and reads only 1 back as true, so any other
        // stored value becomes false.
        this.rightAlign = rightAlign;
    }
}
