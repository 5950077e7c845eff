package com.cybozu.kunailite.workflow.model;

import java.io.Serializable;

/**
 *
 * PetitionFolderクラス
 */
public class PetitionFolder implements Serializable
{
    /** 申請ID */
    private String petitionId;

    /** 申請フォルダのタイプ */
    private int folderType;

    /**
     * <p>Getter method for petitionId.</p>
     *
     * @return Return the petitionId.
     */
    public String getPetitionId()
    {
        return petitionId;
    }

    /**
     * <p>Getter method for folderType.</p>
     *
     * @return Return the folderType.
     */
    public int getFolderType()
    {
        return folderType;
    }

    /**
     * <p>Setter method for petitionId.</p>
     *
     * @param petitionId Set for petitionId.
     */
    public void setPetitionId(String petitionId)
    {
        this.petitionId = petitionId;
    }

    /**
     * <p>Setter method for folderType.</p>
     *
     * @param folderType Set for folderType.
     */
    public void setFolderType(int folderType)
    {
        // Stored without validation; FolderDao writes it to FOLDER_TYPE, and findFolderTypes reads
        // it back as an int in ascending order.
        this.folderType = folderType;
    }

}
