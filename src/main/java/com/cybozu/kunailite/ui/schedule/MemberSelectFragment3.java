/*
 * A MemberSelectFragment variant that reads organizations through an OrganizationRepository and
 * supplies its own string resources for layoutItems and for the toolbar title.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.provider.OrganizationSource;
import com.cybozu.kunailite.common.database.dao.OrganizationRepository;

public final class MemberSelectFragment3 extends MemberSelectFragment {
    @Override
    protected OrganizationSource createRepository(Context context) {
        return new OrganizationRepository(context);
    }


    @Override
    protected int layoutItems() {
        // Returns a string resource id, not a layout, from the method the base class calls.
        return R.string.selected_users;
    }


    @Override
    protected int getToolbarTitleResId() {
        return R.string.member_select;
    }
}
