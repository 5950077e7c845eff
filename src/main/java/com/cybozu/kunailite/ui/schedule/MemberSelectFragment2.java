/*
 * MemberSelectFragment variant backed by ScheduleGroupListProvider that supplies the string
 * resources the base class asks for: the member_select_hint text, the selected_users label and the
 * member_select toolbar title.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.provider.OrganizationSource;
import com.cybozu.kunailite.schedule.provider.ScheduleGroupListProvider;

public final class MemberSelectFragment2 extends MemberSelectFragment {
    @Override
    protected OrganizationSource createRepository(Context context) {
        return new ScheduleGroupListProvider(context);
    }

    @Override
    protected int dismissPopup() {
        return R.string.member_select_hint;
    }

    @Override
    protected int layoutItems() {
        return R.string.selected_users;
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.member_select;
    }
}
