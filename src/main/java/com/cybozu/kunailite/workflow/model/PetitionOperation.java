package com.cybozu.kunailite.workflow.model;

import com.cybozu.kunailite.common.bean.RecordInfo;

/**
 * PetitionOperationクラス
 */
public class PetitionOperation implements RecordInfo
{
    /** 申請ID */
    private String petitionId;

    /** アクションタイプ */
    private int operationType;

    /**
     * コメント
     */
    private String   comment;

    /**
     * 実行者
     */
    private String user;

    /**
     * 申請自体
     */
    private Petition petition;

    private String id;

    /**
     * <p>Getter method for comment.</p>
     * @return Return the comment.
     */
    public String getComment()
    {
        return comment;
    }

    /**
     * <p>Getter method for user.</p>
     * @return Return the user.
     */
    public String getUser()
    {
        return user;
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
     * <p>Setter method for id.</p>
     * @param id
     *          id
     */
    public void setId(String id)
    {
        // Separate from petitionId; OperationDao neither writes nor reads it, so operations loaded
        // from the database have a null id.
        this.id = id;
    }

    /**
     * <p>Getter method for petitionId.</p>
     * @return Return the petitionId.
     */
    public String getPetitionId()
    {
        return petitionId;
    }

    /**
     * <p>Getter method for id.</p>
     * @return Return the id.
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * <p>タイトル.</p>
     * @return タイトル
     */
    @Override
    public String getTitle()
    {
        // The record title is the petition ID, not the comment or user, so the title changes with
        // setPetitionId.
        return this.petitionId;
    }

    /**
     * <p>パース.</p>
     * @return パース
     */
    @Override
    public String getPath()
    {
        // Returns the same value as getTitle; both follow petitionId.
        return this.petitionId;
    }

    /**
     * <p>Setter method for comment.</p>
     * @param comment Set for comment.
     */
    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * <p>Setter method for user.</p>
     * @param user Set for user.
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    /**
     * <p>Getter method for operationType.</p>
     * @return Return the operationType.
     */
    public int getOperationType()
    {
        return this.operationType;
    }

    /**
     * <p>Getter method for petition.</p>
     * @return Return the petition.
     */
    public Petition getPetition()
    {
        return this.petition;
    }

    /**
     * <p>Setter method for operationType.</p>
     * @param operationType operationType.
     */
    public void setOperationType(int operationType)
    {
        // Written to OPERATIONS_TYPE as an int and read back unchanged; no range check.
        this.operationType = operationType;
    }

    /**
     * <p>Setter method for petition.</p>
     * @param petition petition
     */
    public void setPetition(Petition petition)
    {
        // Setting the petition does not update petitionId; the two are kept separately and can
        // disagree.
        this.petition = petition;
    }
}
