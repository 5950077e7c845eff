package com.cybozu.kunailite.workflow.model;

import java.io.Serializable;

/**
 *
 * ファイル情報Cクラス
 */
public class FileDownloadInfo implements Serializable
{
    /** ID */
    private String id;

    /** マスターID */
    private String masterId;

    /** ファイル名 */
    private String name;


    /** ダンロドステータス */
    private String status;

    /** サイズ */
    private long size;

    /** mimeタイプ */
    private String mimeType;
    
    /** ダンロードパス */
    private String downloadPath;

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
     * <p>Getter method for mimeType.</p>
     *
     * @return Return the mimeType.
     */
    public String getMimeType()
    {
        return mimeType;
    }

    /**
     * <p>Setter method for status.</p>
     *
     * @param status Set for status.
     */
    public void setStatus(String status)
    {
        // Held as free text here, while PetitionFileDao maps a stored int to a DownloadState for
        // PetitionFile.
        this.status = status;
    }

    /**
     * <p>Setter method for id.</p>
     *
     * @param id Set for id.
     */
    public void setId(String id)
    {
        // id and masterId are separate strings, and nothing here ties one to the other.
        this.id = id;
    }

    /**
     * <p>Getter method for id.</p>
     *
     * @return Return the id.
     */
    public String getId()
    {
        return id;
    }

    /**
     * <p>Setter method for masterId.</p>
     *
     * @param masterId Set for masterId.
     */
    public void setMasterId(String masterId)
    {
        this.masterId = masterId;
    }

    /**
     * <p>Getter method for masterId.</p>
     *
     * @return Return the masterId.
     */
    public String getMasterId()
    {
        return masterId;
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
     * <p>Setter method for mimeType.</p>
     *
     * @param mimeType Set for mimeType.
     */
    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    /**
     * <p>Getter method for size.</p>
     *
     * @return Return the size.
     */
    public long getSize()
    {
        return size;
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
     * <p>Setter method for downloadPath.</p>
     *
     * @param downloadPath Set for downloadPath.
     */
    public void setDownloadPath(String downloadPath)
    {
        // Stored exactly as given; no separator or file name is added here.
        this.downloadPath = downloadPath;
    }

    /**
     * <p>Getter method for downloadPath.</p>
     *
     * @return Return the downloadPath.
     */
    public String getDownloadPath()
    {
        return downloadPath;
    }

    /**
     * <p>Setter method for size.</p>
     *
     * @param size Set for size.
     */
    public void setSize(long size)
    {
        // A long, so sizes beyond the int range fit; nothing rejects a negative value.
        this.size = size;
    }
}
