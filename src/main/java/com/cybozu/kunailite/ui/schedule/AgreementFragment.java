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
import androidx.fragment.app.n0;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.prefs.job.FabricSendJobScheduler;

/**
 * Terms agreement screen. Accepting saves consent and moves on; declining shows a warning and then
 * closes the activity.
 */
public class AgreementFragment
        extends Fragment
        implements DialogInterface.OnClickListener, View.OnClickListener {

    private Intent callbackIntent;
    private String uriFile;

    /**
     * Both values go into the arguments bundle that onCreate reads back.
     */
    public static AgreementFragment newInstance(String uri, Intent callback) {
        AgreementFragment fragment = new AgreementFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uriFile", uri);
        bundle.putParcelable("com.cybozu.kunai.agree.callback", callback);
        fragment.i(bundle);
        return fragment;
    }

    /**
     * Reads the arguments, then cancels the scheduled job with id 100002. The cancel runs even
     * when no arguments were passed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = j();
        if (bundle != null) {
            uriFile = bundle.getString("uriFile");
            callbackIntent = bundle.getParcelable("com.cybozu.kunai.agree.callback");
        }
        ((JobScheduler) f().getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .cancel(100002);
        super.onCreate(savedInstanceState);
    }

    public void showAgreementWarning() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(f());
        dialog.setMessage(R.string.bs_kunai_agreement_warning);
        dialog.setNegativeButton(a(android.R.string.ok), this);
        dialog.create().show();
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // The warning dialog's only button closes the activity, so declining always leaves this
        // screen.
        f().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bs_btn_ok:
                AppInfo info = AppInfo.load(f());
                info.setAgreed(true);
                info.save(f());
                b.b.b.h.a(f());
                FabricSendJobScheduler.scheduleFabricSendJob(f());
                // When neither branch applies, consent is still saved but the screen stays as it
                // is.
                if (h.e(uriFile) == false) {
                    // 1: pop back stack inclusive
                    o().a(null, 1);
                    n0 transaction = o().a();
                    transaction.b(R.id.content_frame, AgreementDocumentFragment.newInstance(uriFile));
                    transaction.a();
                } else if (callbackIntent != null) {
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target and clears
                    // the activities above it; this activity then finishes.
                    callbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    a(callbackIntent);
                    f().finish();
                }
                break;
            case R.id.bs_btn_cancel:
                showAgreementWarning();
                break;
            case R.id.bs_btn_confim:
                n0 transaction = o().a();
                transaction.b(R.id.content_frame, new AgreementConfirmFragment(this));
                transaction.a((String) null);
                transaction.a();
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
        View root = z();
        root.findViewById(R.id.bs_btn_ok).setOnClickListener(this);
        root.findViewById(R.id.bs_btn_cancel).setOnClickListener(this);
        root.findViewById(R.id.bs_btn_confim).setOnClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }
}
