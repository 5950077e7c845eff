package com.cybozu.kunailite.workflow.enums;

/**
 * 申請操作の種類
 *
 */
public enum OperationType
{
    /** 差し戻し	*/
    SENT_BACK,

    /** 承認	*/
    APPROVE,

    /** 却下	*/
    REJECT,

    /** 取下	*/
    WITHDRAW,

    /** キャンセル	*/
    CANCEL,

    /** 確定	*/
    CONFIRM,

    /** 申請者差し戻し	*/
    SENT_BACK_APPLICANT,

    /** 既読	*/
    ACKNOWLEDGE,

    /** 他	*/
    DEFAULT
}
