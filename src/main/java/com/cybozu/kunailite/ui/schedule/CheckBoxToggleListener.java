/*
 * Toggles one of two check boxes on an address setting fragment. The sync-address row and its box
 * select the facility box, and any other view selects the user box. An unchecked box is checked at
 * once. A checked box is not changed here: a confirmation dialog opens instead, with an
 * UncheckOnClickListener for that box as its button handler.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.CheckBox;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

/**
 * <p>同步设置中复选框点击时的响应处理类</p>
 */
final class CheckBoxToggleListener implements View.OnClickListener
{
    CheckBoxToggleListener(AddressSettingFragment owner, CheckBoxPermissionCallback listener)
    {
        this.owner = owner;
    }

    /**
     * <p>对界面操作事件进行响应处理<br/>
     * 点击单元格或复选框均有效；已选中时弹出取消确认框</p>
     * @param view 触发对象
     */
    @Override
    public void onClick(View view)
    {
        CheckBox toggle;
        int id = view.getId();
        // Any id other than these two falls through to the user box.
        if(id == R.id.lay_is_sync_address || id == R.id.cb_is_sync_address)
        {
            toggle = owner.facilityCheckBox;
        }
        else
        {
            toggle = owner.userCheckBox;
        }
        if(toggle.isChecked())
        {
            KunaiCommonUtil.showAlertDialog(owner.getActivity(), owner.getString(R.string.is_confirm_to_remove),
                                            owner.getString(R.string.is_confirm_to_remove_txt),
                                            new UncheckOnClickListener(owner, toggle, null));
            // Returning here leaves the box checked until the dialog's listener acts.
            return;
        }
        // 选中状态
        toggle.setChecked(true);
    }
    final AddressSettingFragment owner;
}
