/*
 * Shows an agreement screen with OK, cancel and confirm buttons. newInstance stores uriFile and
 * the callback intent as arguments, and onCreate reads them back. onActivityCreated wires the
 * three buttons to onClick(View). Agreeing saves the agreed flag, starts Firebase and schedules a
 * job, then shows an AgreementPageFragment or relaunches the callback intent. Declining shows a
 * warning whose button finishes the activity.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.h;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.prefs.job.FabricSendJobScheduler;

public class AgreementFragment
        extends Fragment
        implements DialogInterface.OnClickListener, View.OnClickListener {

    private Intent callbackIntent;
    private String uriFile;

    /**
     * The two values go into a Bundle so they survive fragment recreation, and onCreate reads them
     * under the same keys, which must match exactly.
     */
    public static AgreementFragment newInstance(String uri, Intent callback) {
        AgreementFragment fragment = new AgreementFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uriFile", uri);
        bundle.putParcelable("com.cybozu.kunai.agree.callback", callback);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments both fields stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            uriFile = bundle.getString("uriFile");
            callbackIntent = bundle.getParcelable("com.cybozu.kunai.agree.callback");
        }
        ((JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .cancel(100002);
        // The job cancel just above runs on every creation, including recreation, and happens
        // before super.onCreate.
        super.onCreate(savedInstanceState);
    }

    public void showAgreementWarning() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.bs_kunai_agreement_warning);
        // The only button is the negative one, labelled OK, and its click reaches
        // onClick(DialogInterface, int), which finishes the activity.
        dialog.setNegativeButton(getString(android.R.string.ok), this);
        dialog.create().show();
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // Every button of the warning dialog is handled the same way: the hosting activity is
        // closed.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bs_btn_ok:
                // The agreement is saved before Firebase starts and the job is scheduled, so both
                // run only after the user has agreed.
                AppInfo info = AppInfo.getInstance(getActivity());
                info.setAgreed(true);
                info.save(getActivity());
                com.google.firebase.FirebaseApp.initializeApp(getActivity());
                FabricSendJobScheduler.scheduleFabricSendJob(getActivity());
                // When h.e(uriFile) returns false, the back stack is cleared and the agreement
                // page for uriFile replaces the content. Otherwise the callback intent, if set, is
                // started and this activity finished. If neither holds, the screen stays as it is.
                if (h.e(uriFile) == false) {
                    // 1: pop back stack inclusive
                    getFragmentManager().popBackStack(null, 1);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, AgreementPageFragment.newInstance(uriFile));
                    transaction.commit();
                } else if (callbackIntent != null) {
                    // setFlags replaces any flags the callback intent already carried with
                    // FLAG_ACTIVITY_CLEAR_TOP alone.
                    callbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(callbackIntent);
                    getActivity().finish();
                }
                break;
            case R.id.bs_btn_cancel:
                showAgreementWarning();
                break;
            case R.id.bs_btn_confim:
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                AgreementConfirmFragment confirm = new AgreementConfirmFragment(this);
                // Kept as target so a recreated confirm fragment finds its owner again.
                confirm.setTargetFragment(this, 0);
                transaction.replace(R.id.content_frame, confirm);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_agreement, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        View root = getView();
        // The base_agreement layout must contain all three button ids; a missing one makes
        // findViewById return null and this call throw.
        root.findViewById(R.id.bs_btn_ok).setOnClickListener(this);
        root.findViewById(R.id.bs_btn_cancel).setOnClickListener(this);
        root.findViewById(R.id.bs_btn_confim).setOnClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }
}
