package com.cybozu.kunailite.workflow.enums;

/**
 * 項目種
 *
 */
public enum ItemKind
{
    /** 項目	*/
    ITEM,

    /** 添付ファイル項目	*/
    FILES_ITEM,

    /** 空項目	*/
    BLANK_ITEM
}
