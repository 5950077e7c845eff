/*
 * Common base for screens that must pass launch checks before showing content. onCreate sends the
 * user to the guide, then the EULA, then the first connection setup, finishing itself each time,
 * and calls the subclass's setupContent only when none of these apply. Activities are registered
 * with ActivityStack on start and removed on destroy, and back presses can be absorbed by the
 * fragment in the container.
 */
package com.cybozu.kunailite.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.BaseConnectionStep1;
import com.cybozu.kunailite.base.BaseEula;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.task.ActivityStack;
import com.cybozu.kunailite.remoteconfig.RemoteConfigHelper;
import com.cybozu.kunailite.ui.schedule.BasePendingFragment;
import com.cybozu.kunailite.ui.schedule.Refreshable;

public abstract class BaseActivity extends FragmentActivity implements Refreshable {

    /**
     * Created empty just before setupContent runs; stays null when onCreate redirected elsewhere.
     */
    private Bundle argsBundle;

    /**
     * Returns the fragment in R.id.container only if it is a BasePendingFragment, otherwise null,
     * including when the container is empty.
     */
    public BasePendingFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof BasePendingFragment) {
            return (BasePendingFragment) fragment;
        }
        return null;
    }

    public Bundle getArgsBundle() {
        return argsBundle;
    }

    @Override
    public void onBackPressed() {
        BasePendingFragment fragment = getCurrentFragment();
        // When the fragment's allowsBackNavigation returns true, the press is swallowed and
        // nothing is popped or finished.
        if (fragment != null && fragment.allowsBackNavigation()) {
            // Avoid the removal of the current Fragment.
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInfo appInfo = AppInfo.getInstance(this);

        // Checks run in a fixed order (guide, then agreement, then login setup), and the first
        // that applies wins.
        if (appInfo.isShowGuide()) {
            Intent intent = new Intent();
            intent.setClass(this, GuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent data = getIntent();
            // The launching Intent rides along under this key, and finish() removes this activity
            // so it isn't left under the guide.
            intent.putExtra("com.cybozu.kunai.guide.callback", data);
            startActivity(intent);
            finish();
        } else if (!appInfo.isAgreed()) {
            Intent intent = new Intent();
            intent.setClass(this, BaseEula.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent data = getIntent();
            intent.putExtra("com.cybozu.kunai.agree.callback", data);
            startActivity(intent);
            finish();
        } else {
            SharedPreferences settings = getSharedPreferences("kunai_login_info", 0);
            int init = settings.getInt("init", 0);
            // Defaults to true; a caller passing false reaches the content even while init is
            // still 0.
            final boolean checkLogin =
                    getIntent().getBooleanExtra("IsCheckLogin", true);

            if ((init == 0) && checkLogin) {
                Intent intent = new Intent(this, BaseConnectionStep1.class);
                startActivity(intent);
                finish();
            } else {
                argsBundle = new Bundle();
                setupContent(savedInstanceState);

                // Example: init 0 with IsCheckLogin false shows the content but skips the remote
                // notices; any nonzero init shows them.
                if (settings.getInt("init", 0) != 0) {
                    RemoteConfigHelper.showRemoteNotices(this);
                }
            }
        }
    }

    /**
     * Activity に必要な表示を行う
     *
     * @param savedInstanceState
     */
    protected abstract void setupContent(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered on every start; removal happens only in onDestroy.
        ActivityStack.getInstance().push(this);
    }

    @Override
    public void refresh() { }

    @Override
    public boolean isReady() {
        return false;
    }
}
