package com.cybozu.kunailite.workflow.model;

import com.cybozu.kunailite.common.bean.TransferTask;

import java.io.Serializable;
import java.util.List;

/**
 * Petition申請
 */
public class Petition implements Serializable
{
    /** ID */
    private String id;

    /** 申請者名前  */
    private String applicantName;

    /** 既読フラグ */
    private boolean unread;

    /** 件名 */
    private String subject;

    /** 所属フォーム */
    private String formName;

    /** 優先度 */
    private int priority;

    /** 作成日 */
    private long createdAt;

    /** 申請パス名 */
    private String routeName;

    /** 申請者Code */
    private String createdBy;

    /** 編集権限 */
    private boolean editable;

    /** 申請項目 */
    private List items;

    /** フォルダ一覧 */
    private List folderTypes;

    /** 申請Comment */
    private List comments;

    /** 添付ファイル */
    private List files;

    /** 申請状態 */
    private TransferTask status;

    /** 全部操作一覧 */
    private List operations;

    /** 承認者 */
    private UserInfo approver;

    /** 申請者 */
    private UserInfo applicant;

    /**
     * <p>Setter method for editable.</p>
     * @param editable
     *          editable
     */
    public void setEditable(boolean editable)
    {
        // A primitive, so getEditable returns false until this is set.
        this.editable = editable;
    }

    /**
     * <p>Setter method for unread.</p>
     * @param unread
     *          unread
     */
    public void setUnread(boolean unread)
    {
        // Returns exactly what was set, and false by default; the flag is not derived from
        // operations.
        this.unread = unread;
    }

    /**
     * <p>Setter method for subject.</p>
     * @param subject
     *          subject
     */
    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    /**
     * <p>Setter method for folderTypes.</p>
     * @param folderTypes
     *          folderTypes
     */
    public void setFolderTypes(List folderTypes)
    {
        // Kept by reference, not copied. A list from FolderDao.findFolderTypes holds Integer
        // folder types in ascending order, and it is null when the petition has none.
        this.folderTypes = folderTypes;
    }

    /**
     * <p>Setter method for applicantName.</p>
     * @param applicantName
     *          applicantName
     */
    public void setApplicantName(String applicantName)
    {
        this.applicantName = applicantName;
    }

    /**
     * <p>Setter method for routeName.</p>
     * @param routeName routeName
     */
    public void setRouteName(String routeName)
    {
        // Stored apart from the approver and the operations; nothing here keeps them consistent.
        this.routeName = routeName;
    }

    /**
     * <p>Getter method for operations.</p>
     * @return Return the operations.
     */
    public List getOperations()
    {
        return operations;
    }

    /**
     * <p>Getter method for status.</p>
     * @return Return the status.
     */
    public TransferTask getStatus()
    {
        return status;
    }

    /**
     * <p>Getter method for subject.</p>
     * @return Return the subject.
     */
    public String getSubject()
    {
        return subject;
    }

    /**
     * <p>Getter method for approver.</p>
     * @return Return the approver.
     */
    public UserInfo getApprover()
    {
        return approver;
    }

    /**
     * <p>Getter method for folderTypes.</p>
     * @return Return the folderTypes.
     */
    public List getFolderTypes()
    {
        return folderTypes;
    }

    /**
     * <p>Getter method for formName.</p>
     * @return Return the formName.
     */
    public String getFormName()
    {
        return formName;
    }

    /**
     * <p>Getter method for priority.</p>
     * @return Return the priority.
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * <p>Getter method for items.</p>
     * @return Return the items.
     */
    public List getItems()
    {
        return items;
    }

    /**
     * <p>Getter method for applicantName.</p>
     * @return Return the applicantName.
     */
    public String getApplicantName()
    {
        return applicantName;
    }

    /**
     * <p>Getter method for routeName.<p>
     * @return Return the routeName.
     */
    public String getRouteName()
    {
        return routeName;
    }

    /**
     * <p>Getter method for editable.</p>
     * @return Return the editable.
     */
    public boolean getEditable()
    {
        return editable;
    }

    /**
     * <p>Getter method for unread.</p>
     * @return Return the unread.
     */
    public boolean getUnread()
    {
        return unread;
    }

    /**
     * <p>Setter method for status.</p>
     * @param status
     *              Set for status.
     */
    public void setStatus(TransferTask status)
    {
        // Kept by reference; a null status is stored as given.
        this.status = status;
    }

    /**
     * <p>Setter method for createdBy.</p>
     * @param createdBy
     *              Set for createdBy.
     */
    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    /**
     * <p>Setter method for operations.</p>
     * @param operations
     *              Set for operations.
     */
    public void setOperations(List operations)
    {
        // OperationDao.findByPetitionId returns null, not an empty list, when there are no rows,
        // so this getter may return null.
        this.operations = operations;
    }

    /**
     * <p>Getter method for id.</p>
     * @return Return the id.
     */
    public String getId()
    {
        return id;
    }

    /**
     * <p>Getter method for files.</p>
     * @return Return the files.
     */
    public List getFiles()
    {
        return files;
    }

    /**
     * <p>Getter method for createdBy.</p>
     * @return Return the createdBy.
     */
    public String getCreatedBy()
    {
        return createdBy;
    }

    /**
     * <p>Setter method for id.</p>
     * @param id
     *              Set for id.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * <p>Getter method for createdAt.</p>
     * @return Return the createdAt.
     */
    public long getCreatedAt()
    {
        return createdAt;
    }

    /**
     * <p>Getter method for comments.</p>
     * @return Return the comments
     */
    public List getComments()
    {
        return comments;
    }

    /**
     * <p>Setter method for formName.</p>
     * @param formName
     *              Set for formName.
     */
    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    /**
     * <p>Setter method for items.</p>
     * @param items
     *              Set for items.
     */
    public void setItems(List items)
    {
        // ItemDao.findByPetitionId yields PetitionItem entries, or null when there are no rows;
        // callers must check for null before iterating.
        this.items = items;
    }

    /**
     * <p>Setter method for priority.</p>
     * @param priority
     *              Set for priority.
     */
    public void setPriority(int priority)
    {
        // Stored as a plain int with no range check.
        this.priority = priority;
    }

    /**
     * <p>Setter method for approver.</p>
     * @param approver
     *              Set for approver.
     */
    public void setApprover(UserInfo approver)
    {
        // Kept apart from applicantName and createdBy; setting a UserInfo updates neither string.
        this.approver = approver;
    }

    /**
     * <p>Setter method for createdAt.</p>
     * @param createdAt
     *              Set for createdAt.
     */
    public void setCreatedAt(long createdAt)
    {
        // Stored as given with no unit conversion, and 0 until set.
        this.createdAt = createdAt;
    }

    /**
     * <p>Setter method for files.</p>
     * @param files
     *              Set for files.
     */
    public void setFiles(List files)
    {
        // PetitionFileDao.findByPetitionId yields PetitionFile entries, or null when the petition
        // has no attachments.
        this.files = files;
    }

    /**
     * <p>Getter method for applicant.</p>
     * @return Return the applicant.
     */
    public UserInfo getApplicant()
    {
        return applicant;
    }

    /**
     * <p>Setter method for applicant.</p>
     * @param applicant Set for applicant.
     */
    public void setApplicant(UserInfo applicant)
    {
        // Independent of applicantName and createdBy, which must be set separately.
        this.applicant = applicant;
    }

    /**
     * <p>Setter method for comments.</p>
     * @param comments
     *              Set for comments.
     */
    public void setComments(List comments)
    {
        this.comments = comments;
    }
}
