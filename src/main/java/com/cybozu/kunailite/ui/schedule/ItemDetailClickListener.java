/*
 * Opens a detail screen for the CheckBoxBean stored as the clicked view's tag, logging a usage
 * event first. Group 4 opens FacilityInfoActivity with key, name and memo; group 1 opens
 * UserInfoActivity with key and name; other groups do nothing.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.ui.FacilityInfoActivity;
import com.cybozu.kunailite.ui.UserInfoActivity;
import com.cybozu.kunailite.prefs.DetailUsageLogPrefs;
import com.cybozu.kunailite.prefs.FacilitiesUsageLogger;

class ItemDetailClickListener implements View.OnClickListener {
    final Context context;

    /**
     * The holder argument is unused; only the context is kept, for logging and starting
     * activities.
     */
    ItemDetailClickListener(NotificationItemHolder holder, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a non-null CheckBoxBean, as MemberListAdapter2 sets on its icons;
        // otherwise this line throws.
        CheckBoxBean user = (CheckBoxBean) view.getTag();
        int groupId = user.getGroupId();
        if (groupId == 4) {
            FacilitiesUsageLogger.getInstance().record("FacilitiesDetailDisplay", "", this.context.getApplicationContext());
            Intent intent = new Intent(this.context, FacilityInfoActivity.class);
            intent.putExtra("MASTERID", user.getKey());
            intent.putExtra("name", user.getValue());
            intent.putExtra("memo", user.getExtraA());
            this.context.startActivity(intent);
        }
        else if (groupId == 1) {
            DetailUsageLogPrefs.getInstance().saveDetailUsage("UsersDetailDetailDisplay", "", this.context.getApplicationContext());
            Intent intent = new Intent(this.context, UserInfoActivity.class);
            intent.putExtra("MASTERID", user.getKey());
            intent.putExtra("name", user.getValue());
            this.context.startActivity(intent);
        }
    }
}
