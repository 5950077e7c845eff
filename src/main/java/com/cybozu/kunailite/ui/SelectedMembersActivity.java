/*
 * Member list screen. It hosts a MemberListFragment and copies a title resource and a member list
 * from the intent into fresh fragment arguments on first creation only.
 */
package com.cybozu.kunailite.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.MemberListFragment;

import java.util.ArrayList;

public final class SelectedMembersActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);

        if (savedInstanceState == null) {
            Intent intent = getIntent();

            // A missing title extra falls back to R.string.ms_detail_to. The member list is passed
            // on as read, so it is null when that extra is absent.
            int titleId = intent.getIntExtra("TRANS_KEY_MEMBER_LIST_TITLE", R.string.ms_detail_to);
            ArrayList memberList = intent.getParcelableArrayListExtra("TRANS_KEY_MEMBER_LIST");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment content = new MemberListFragment();

            Bundle args = new Bundle();
            args.putInt("TRANS_KEY_MEMBER_LIST_TITLE", titleId);
            args.putParcelableArrayList("TRANS_KEY_MEMBER_LIST", memberList);
            content.setArguments(args);

            ft.add(R.id.container, content);
            ft.commit();
        }
    }

    /**
     * Empty, so hideProgressBar calls do nothing here.
     */
    @Override
    public void hideProgressBar() {
    }
}
