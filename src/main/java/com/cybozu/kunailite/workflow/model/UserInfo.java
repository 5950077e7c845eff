package com.cybozu.kunailite.workflow.model;

import java.io.Serializable;

/**
 *
 * 実行者C
 *
 */
public class UserInfo implements Serializable
{
    private String name;
    private String code;

    /**
     * <p>Getter method for name.</p>
     *
     * @return Return the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * <p>Getter method for code.</p>
     *
     * @return Return the code.
     */
    public String getCode()
    {
        return code;
    }

    /**
     * <p>Setter method for name.</p>
     *
     * @param name Set for name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * <p>Setter method for code.</p>
     *
     * @param code Set for code.
     */
    public void setCode(String code)
    {
        // code and name are independent; both stay null until set, and nothing checks that they
        // belong to the same user.
        this.code = code;
    }

}
