/*
 * A single-select member picker backed by an OrganizationRepository. The wfProxy argument can
 * override its toolbar title, and its item list uses the selected_users string.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.os.Bundle;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.provider.OrganizationSource;
import com.cybozu.kunailite.common.database.dao.OrganizationRepository;

public final class ProxySelectFragment extends MemberSelectFragment
{
    private int proxyTitleRes = R.string.wf_select_proxy_applicant;

    @Override
    public void onCreate(Bundle bundle)
    {
        Bundle arguments = this.getArguments();
        if(arguments != null) {
            int defaultTitle = R.string.wf_select_proxy_applicant;
            // With no arguments, or no wfProxy key, the title stays wf_select_proxy_applicant.
            int title = arguments.getInt("wfProxy", defaultTitle);
            this.proxyTitleRes = title;
        }

        super.onCreate(bundle);
    }

    @Override
    protected OrganizationSource createRepository(Context context) {
        return new OrganizationRepository(context);
    }

    @Override
    protected int getToolbarTitleResId() {
        return this.proxyTitleRes;
    }

    @Override
    protected int layoutItems() {
        return R.string.selected_users;
    }

    @Override
    protected boolean isSingleSelect() {
        return true;
    }
}
