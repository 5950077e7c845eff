/*
 * Maps icon code strings to drawable resources and, for most constants, to a title string
 * resource. fromCode looks a code up, and ToolBarItem uses the result for both the entry's icon
 * image and its title, leaving out the icon for Hidden.
 */
package com.cybozu.kunailite.menu;

import com.cybozu.kunailite.R;

public enum IconType {
    Add("com.cybozu.icontype.kunai.add", R.drawable.browser_tool_add),
    Edit("com.cybozu.icontype.kunai.edit", R.drawable.browser_tool_edit),
    Reuse("com.cybozu.icontype.kunai.reuse", R.drawable.browser_tool_reuse),
    Trash("com.cybozu.icontype.kunai.trash", R.drawable.browser_tool_trash),
    AddComment("com.cybozu.icontype.kunai.add_comment", R.drawable.browser_tool_add_comment),
    Previous("com.cybozu.icontype.kunai.previous", R.drawable.browser_tool_previous),
    Next("com.cybozu.icontype.kunai.next", R.drawable.browser_tool_next),
    CustomAppPass("com.cybozu.icontype.office.customapp_task_pass", R.drawable.browser_tool_of_task_pass),
    CustomAppStatus("com.cybozu.icontype.office.customapp_status", R.drawable.browser_tool_of_status),
    CustomAppTotaling("com.cybozu.icontype.office.customapp_totaling", R.drawable.browser_tool_of_totaling),
    CustomAppInfo("com.cybozu.icontype.office.customapp_info", R.drawable.browser_tool_of_app_info),
    Space("com.cybozu.icontype.garoon.space", R.drawable.browser_tool_space),
    SpaceMember("com.cybozu.icontype.garoon.space_member", R.drawable.browser_tool_space_member),
    SpaceAddToDo("com.cybozu.icontype.garoon.space_add_todo", R.drawable.browser_tool_space_add_todo),
    /**
     * Hidden's code has no namespace prefix and borrows the Add drawable; ToolBarItem checks for
     * it to leave out the icon or the whole entry.
     */
    Hidden("Hidden", R.drawable.browser_tool_add),
    BalloonMenu("com.cybozu.icontype.kunai.popup_balloon", R.drawable.browser_tool_popupmenu),
    Notification("com.cybozu.icontype.kunai.notification", R.drawable.common_tool_notification_exist);
    
    private String code;
    private int iconRes;

    IconType(String code, int iconRes) {
        this.code = code;
        this.iconRes = iconRes;
    }

    /**
     * Codes are compared exactly; an unknown code, and null too, falls back to Add rather than
     * failing.
     */
    public static IconType fromCode(String code) {
        for(IconType type : IconType.values()) {
            if(type.code.equals(code)) {
                return type;
            }
        }
        return Add;
    }
    
    public int getTitleRes() {
        // Reuse, AddComment, Hidden, BalloonMenu and Notification have no case and fall through to
        // 0, which is not a valid resource id.
        switch(this) {
        case Add:
            return R.string.balloonMenu_new;

        case Edit:
            return R.string.balloonMenu_edit;

        case Trash:
            return R.string.balloonMenu_trash;

        case Previous:
            return R.string.balloonMenu_pre;

        case Next:
            return R.string.balloonMenu_next;

        case CustomAppPass:
            return R.string.balloonMenu_pass;
        case CustomAppStatus:
            return R.string.balloonMenu_status;
        case CustomAppTotaling:
            return R.string.balloonMenu_total;
        case CustomAppInfo:
            return R.string.balloonMenu_info;

        case Space:
            return R.string.balloonMenu_space;
        case SpaceMember:
            return R.string.balloonMenu_member;
        case SpaceAddToDo:
            return R.string.balloonMenu_addtodo;
        }
        return 0;
    }
    
    /**
     * getIconRes and getIconResource return the same value, and ToolBarItem calls both.
     */
    public int getIconRes() {
        return iconRes;
    }
    
    public int getIconResource() {
        return iconRes;
    }

}
