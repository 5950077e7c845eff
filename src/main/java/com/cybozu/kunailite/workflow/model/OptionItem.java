package com.cybozu.kunailite.workflow.model;

import java.io.Serializable;

/**
 *
 * 選択項目Cクラス
 */
public class OptionItem implements Serializable
{

    //文字列
    private String key;
    private String value;
    private String label;

    /**
     * <p>Empty Constructor</p>
     *
     */
    public OptionItem()
    {
    }

    /**
     * <p>Constructor</p>
     * @param key キー
     * @param value 文字列
     */
    public OptionItem(String key, String value)
    {
        // This constructor leaves label null, so set it separately when a display label is needed.
        this.key = key;
        this.value = value;
    }

    /**
     * <p>Getter method for key.</p>
     *
     * @return Return the key.
     */
    public String getKey()
    {
        return key;
    }

    /**
     * <p>Getter method for value.</p>
     *
     * @return Return the value.
     */
    public String getValue()
    {
        return value;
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
     * <p>Setter method for key.</p>
     *
     * @param key Set for key.
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * <p>Setter method for value.</p>
     *
     * @param value Set for value.
     */
    public void setValue(String value)
    {
        this.value = value;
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
