/*
 * Handles the choice in a search dialog for the contact held by the outer fragment, which is
 * reached as owner.owner. Choice 0 opens a schedule search for that contact from the start of
 * today up to the coming Sunday. Choice 1 opens a message search on the contact's value over the
 * last twelve months. Each choice opens a screen only when the matching app resource exists, and
 * each logs a usage entry first.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.constant.Granularity;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.OrganizationRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.MessageSearchResultActivity;
import com.cybozu.kunailite.prefs.DetailUsageLogPrefs;
import com.cybozu.kunailite.ui.ScheduleTargetSearchResultActivity;

import java.util.ArrayList;
import java.util.Calendar;

class UserSearchClickListener implements DialogInterface.OnClickListener {
    final SearchMenuClickListener owner;

    UserSearchClickListener(SearchMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            DbRepository repository = new OrganizationRepository(owner.owner.getActivity());
            // Both flags are read before the choice is checked. A choice whose app is missing does
            // nothing.
            boolean scheduleEnabled = repository.existsResource(R.string.app_schedule);
            boolean messageEnabled = repository.existsResource(R.string.app_message);
            CheckBoxBean checkBoxBean = owner.owner.toCheckBoxBean(owner.owner.contact);
            Intent intent = new Intent();
            if ((which == 0) && scheduleEnabled) {
                DetailUsageLogPrefs.getInstance().saveDetailUsage("UsersDetailSearchSchedule", "", owner.owner.getActivity());
                ArrayList targets = new ArrayList(1);
                targets.add(checkBoxBean);
                long startTime = KunaiCommonUtil.getCurrentDayStartMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startTime);
                // Calendar numbers Sunday 1 through Saturday 7, so (8 - dayOfWeek) % 7 gives the
                // days to Sunday: Monday gives 6, Saturday gives 1, and Sunday gives 0, which
                // makes the range today only. endTime is the start of that day, since startTime is
                // a day start.
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                // Search up to the next Sunday
                long endTime = startTime + (((long) (8 - dayOfWeek) % 7)) * 86_400_000;
                intent.setClass(owner.owner.getActivity(), ScheduleTargetSearchResultActivity.class);
                intent.putParcelableArrayListExtra("searchList", targets);
                intent.putExtra("searchStartTime", startTime);
                intent.putExtra("searchEndTime", endTime);
                owner.owner.getActivity().startActivity(intent);
            } else if ((which == 1) && messageEnabled) {
                DetailUsageLogPrefs.getInstance().saveDetailUsage("UsersDetailSearchMessage", "", owner.owner.getActivity());
                intent.setClass(owner.owner.getActivity(), MessageSearchResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("searchContext", checkBoxBean.getValue());
                // The message search starts 12 months back, written in the pattern above.
                bundle.putString("startTime", KunaiCommonUtil.formatDateMillis(KunaiCommonUtil.getPeriodStartMillis(-12, Granularity.MONTH), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                bundle.putBoolean("addressSearch", true);
                intent.putExtras(bundle);
                owner.owner.startActivity(intent);
            }
        } catch (KunaiException e) {
            // A failure to read the repository is only logged, and no screen opens.
            Logger.warning(e);
        }
    }
}
