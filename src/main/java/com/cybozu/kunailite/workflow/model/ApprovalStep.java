package com.cybozu.kunailite.workflow.model;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 申請詳細Model
 */
public class ApprovalStep implements Serializable
{
    /** コード */
    private String code;

    /** タイトル */
    private String title;

    /** 内容 */
    private String description;

    /** 実行者名前 */
    private String owner;

    /** 資格 */
    private boolean required;

    /**
     * 次段
     */
    private List steps;

    /**
     * <p>Getter method for code.</p>
     * @return Return the code.
     */
    public String getCode()
    {
        return code;
    }

    /**
     * <p>Getter method for description.</p>
     * @return Return the description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * <p>Setter method for title.</p>
     * @param title
     *          title
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * <p>Getter method for title.</p>
     * @return Return the title.
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * <p>Getter method for owner.</p>
     * @return Return the owner.
     */
    public String getOwner()
    {
        return owner;
    }

    /**
     * <p>Getter method for required.</p>
     * @return Return the required.
     */
    public boolean getRequired()
    {
        // A primitive, so this returns false until setRequired is called.
        return required;
    }

    /**
     * <p>Setter method for code.</p>
     * @param code
     *         code
     */
    public void setCode(String code)
    {
        this.code = code;
    }

    /**
     * <p>Setter method for description.</p>
     * @param description
     *          description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * <p>Getter method for steps.</p>
     * @return Return the steps.
     */
    public List getSteps()
    {
        return steps;
    }

    /**
     * <p> Setter method for owner.</p>
     * @param owner
     *          owner
     */
    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    /**
     * <p> Setter method for required.</p>
     * @param required
     *          required
     */
    public void setRequired(boolean required)
    {
        // A primitive with no null state; an unset step reads as false.
        this.required = required;
    }

    /**
     * <p>Setter method for steps.</p>
     * @param steps
     *        steps
     */
    public void setSteps(List steps)
    {
        // Raw List kept by reference and holding the next stage or stages. It may be null, so code
        // walking the chain must check before descending.
        this.steps = steps;
    }

}
