package com.cybozu.kunailite.workflow.enums;

/**
 * 承認状態(ノード)
 *
 */
public enum ApprovalStatus
{
    /** 未処理	*/
    UNPROCESSING,

    /** 申請中	*/
    INPROGRESS,

    /** 差戻し	*/
    SENT_BACK,

    /** 承認済	*/
    APPROVED,

    /** 却下	*/
    REJECTED,

    /** 取下げ	*/
    WITHDRAWN,

    /** キャンセル	*/
    CANCELLED,

    /** 完了	*/
    COMPLETED

}
