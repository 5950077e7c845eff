package com.cybozu.kunailite.workflow.enums;

/**
 * 申請QSのステータス
 *
 */
public enum ProcessStatus
{
    /** 受信ボックスの申請ステータス	*/
    UNPROCESSED,

    /** 送信ボックスの申請ステータス	*/
    SENT,

    /** 受信ボックスの申請ステータス	*/
    RECEIVED,

    /** 下書きボックスの申請ステータス  */
    DRAFT,

    /** 完了ボックスの申請ステータス    */
    FINISH,

    /** 緊急ボックスの申請ステータス    */
    URGENT
}
