/*
 * Hosts the quick-connection flow started from an intent that carries a data URI. On a fresh
 * creation with a URI it sends a local broadcast whose action is this class's name. It then adds
 * one fragment to content_frame and gives it the URI as a string: GuideFragment while the guide is
 * to be shown, otherwise AgreementFragment if the user has not agreed, otherwise
 * AgreementPageFragment. Back presses are routed to whichever of these fragments is showing.
 */
package com.cybozu.kunailite.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.ui.schedule.AgreementFragment;
import com.cybozu.kunailite.ui.schedule.AgreementPageFragment;
import com.cybozu.kunailite.ui.schedule.GuideFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BaseConnectionEasy extends FragmentActivity{
    @Override
    public void onBackPressed() {
        // Fragmentにバックキーが押されたイベントを渡す
        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A pending login on the agreement page is cancelled before the check below decides
        // whether the default back handling runs.
        if (fr != null && fr instanceof AgreementPageFragment) {
            ((AgreementPageFragment)fr).cancelLoginTask();
        }

        // For the agreement fragment super is not called, so back only shows its warning and the
        // activity stays open.
        if (fr != null && fr instanceof AgreementFragment) {
            ((AgreementFragment)fr).showAgreementWarning();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main);

        // クイック接続として処理続行
        Intent intent = getIntent();
        // Skipping this on a restored state keeps a second fragment from being added over the one
        // the fragment manager brings back; with no data URI nothing is added and content_frame
        // stays empty.
        if (savedInstanceState == null && intent.getData() != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BaseConnectionEasy.class.getName()));

            // ユーザ操作ガイド表示
            if (AppInfo.getInstance(this).isShowGuide()){
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                String uriFile = intent.getData().toString();
                Fragment fragment = new GuideFragment();
                Bundle arguments = new Bundle();
                arguments.putString("uriFile", uriFile);
                arguments.putParcelable("com.cybozu.kunai.guide.callback", null);
                fragment.setArguments(arguments);
                transaction.add(R.id.content_frame, fragment);
                transaction.commit();
                // Returning here means the agreement check below is not made in this call, so the
                // guide comes first.
                return;
            }

            if (!AppInfo.getInstance(this).isAgreed()){
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.content_frame, AgreementFragment.newInstance(intent.getData().toString(), null));
                transaction.commit();
            }else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.content_frame, AgreementPageFragment.newInstance(intent.getData().toString()));
                transaction.commit();
            }
        }
    }
}
