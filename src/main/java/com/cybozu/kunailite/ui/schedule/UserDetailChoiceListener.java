/*
 * Handles the choice in a user detail dialog. Item 0 opens schedule editing for the shown contact,
 * and item 1 opens message composing addressed to the contact with the owner's masterId; each runs
 * only if that app resource exists. Any other choice, or a missing app, returns without action.
 * The first try block decides and handles the schedule case, and the message case runs in a second
 * block with its own error handling.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;
import android.content.Intent;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.DetailUsageLogPrefs;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.bean.ContactInfo;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.database.dao.OrganizationRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.MessageEditActivity;
import com.cybozu.kunailite.ui.ScheduleEditActivity;

import java.util.ArrayList;
import java.util.List;

class UserDetailChoiceListener implements DialogInterface.OnClickListener {

    final AddToClickListener owner;

    UserDetailChoiceListener(AddToClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OrganizationRepository dao;
        Intent intent;
        try {
            // A failure here or in the checks below is only logged.
            dao = new OrganizationRepository(owner.owner.getActivity());
            boolean existSchedule = dao.existsResource(R.string.app_schedule);
            boolean existMessage = dao.existsResource(R.string.app_message);
            CheckBoxBean currentBean = owner.owner.toCheckBoxBean(owner.owner.contact);
            intent = new Intent();
            if (which == 0 && existSchedule) {
                DetailUsageLogPrefs.getInstance().saveDetailUsage("UsersDetailAddSchedule", "", owner.owner.getActivity());
                intent.setClass(owner.owner.getActivity(), ScheduleEditActivity.class);
                // The contact is passed as afference unless its group id is 1 and its key equals
                // h.b of the cached userId setting.
                if (currentBean.getGroupId() != 1 || !currentBean.getKey().equals(androidx.core.app.h.b(SettingsCache.settings.get("userId")))) {
                    intent.putExtra("afference", currentBean);
                }
                owner.owner.getActivity().startActivity(intent);
                return;
            }
            // Only item 1 with the message app present continues to the message block, and by then
            // dao and intent are set.
            if (which != 1 || !existMessage) {
                return;
            }
        } catch (KunaiException e) {
            Logger.warning(e);
            return;
        }
        try {
            DetailUsageLogPrefs.getInstance().saveDetailUsage("UsersDetailComposeMessage", "", owner.owner.getActivity());
            // Looks up contacts by masterId and converts each one to a CheckBoxBean for the
            // compose screen. An empty result sends an empty list.
            List<ContactInfo> list = dao.queryByIds(new String[]{owner.owner.masterId});
            intent.setClass(owner.owner.getActivity(), MessageEditActivity.class);
            ArrayList<CheckBoxBean> checkboxs = new ArrayList<>();
            for (ContactInfo org : list) {
                checkboxs.add(owner.owner.toCheckBoxBean(org));
            }
            intent.putParcelableArrayListExtra("checkBoxBean", checkboxs);
            owner.owner.startActivity(intent);
        } catch (KunaiException e) {
            // A failure while reporting the error is logged, so the click handler does not throw.
            try {
                KunaiCommonUtil.showKunaiException(owner.owner.getActivity(), e, false);
            } catch (RuntimeException e2) {
                Logger.warning(e2);
            }
        }
    }
}
