/*
 * Shows an agreement text read from an app asset and lets the user accept or cancel it.
 * onCreateView inflates the layout, and onActivityCreated then gives both buttons the same
 * AgreementFragment as click listener, found by resolveOwner. It also fills the text view from the
 * asset whose path is a string resource. The owner comes from the constructor or, after recreation
 * through the no-argument constructor, from the target fragment; if neither is an
 * AgreementFragment, the buttons get a null listener and do nothing.
 */
package com.cybozu.kunailite.ui.schedule;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 同意画面のフラグメント。
 */
@SuppressLint("ValidFragment")
public final class AgreementConfirmFragment extends androidx.fragment.app.Fragment {

    /**
     * The owner may be passed in here; the lint check for non-default constructors is suppressed.
     */
    public AgreementConfirmFragment(AgreementFragment owner) {
        // A null owner is allowed; resolveOwner then falls back to the target fragment on each
        // call.
        this.owner = owner;
    }

    /** 再生成用のコンストラクタ。target fragment を owner として使う。 */
    public AgreementConfirmFragment() {
        this(null);
    }

    /** 親フラグメント. */
    final AgreementFragment owner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_agreement_confim, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        View fragView = getView();
        View okView = fragView.findViewById(R.id.bs_btn_ok);
        okView.setOnClickListener(resolveOwner());
        View cancelView = fragView.findViewById(R.id.bs_btn_cancel);
        cancelView.setOnClickListener(resolveOwner());
        String filePath = getString(R.string.bs_kunai_agreement_file);
        TextView txtContent = (TextView) fragView.findViewById(R.id.bs_agree_content);
        AssetManager assetManager = getActivity().getAssets();
        BufferedReader br = null;
        try {
            StringBuilder content = new StringBuilder();
            // Each line is appended with a trailing newline, so an asset with lines a and b
            // becomes "a\nb\n". On IOException the view keeps its layout text and the error is
            // only logged.
            br = new BufferedReader(new InputStreamReader(assetManager.open(filePath), "UTF-8"));
            String str;
            while ((str = br.readLine()) != null) {
                content.append(str).append("\n");
            }
            txtContent.setText(content.toString());
        } catch (IOException e) {
            Logger.warning(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    private AgreementFragment resolveOwner() {
        if (owner != null) {
            return owner;
        }
        androidx.fragment.app.Fragment target = getTargetFragment();
        return target instanceof AgreementFragment ? (AgreementFragment) target : null;
    }

}
