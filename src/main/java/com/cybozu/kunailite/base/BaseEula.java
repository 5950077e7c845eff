/*
 * Shows the license agreement. onCreate adds an AgreementFragment built from the Intent under the
 * agree.callback extra, and registers an EasyReceiverRegistrar with this activity, which onDestroy
 * unregisters. On back press, a running login in an AgreementPageFragment is cancelled, and an
 * AgreementFragment shows a warning instead of leaving; only other fragments reach the default
 * back handling. onStart marks the app as foreground in ReportStatus.
 */
package com.cybozu.kunailite.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.AgreementFragment;
import com.cybozu.kunailite.ui.schedule.AgreementPageFragment;

public class BaseEula extends FragmentActivity {

    private EasyReceiverRegistrar eulaHelper;
    @Override
    public void onBackPressed() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null && fragment instanceof AgreementPageFragment) {
            ((AgreementPageFragment) fragment).cancelLoginTask();
        }
        if (fragment != null && fragment instanceof AgreementFragment) {
            ((AgreementFragment) fragment).showAgreementWarning();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        eulaHelper = new EasyReceiverRegistrar(this, null);
        eulaHelper.register(this);
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // An empty string is passed as the first argument, and the callback Intent is null
            // when the extra is absent.
            final AgreementFragment newFragment = AgreementFragment.newInstance("", (Intent) getIntent().getParcelableExtra(
                                                                                       "com.cybozu.kunai.agree.callback"));
            ft.add(R.id.content_frame, newFragment);
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (eulaHelper != null) {
            eulaHelper.unregister();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        ReportStatus status = ReportStatus.getInstance(this);
        // save is called only when updateForeground reports a change, and always before
        // super.onStart.
        if (status.updateForeground(true)) {
            status.save(this);
        }
        super.onStart();
    }
}
