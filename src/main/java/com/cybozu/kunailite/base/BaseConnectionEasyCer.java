/*
 * Certificate step of the quick connection. The install button gets an
 * EasyCerInstallClickListener, and the next button stays hidden until onActivityResult sees
 * request code 1 come back with RESULT_OK, which swaps the install button for the next button.
 * loadData fills profilePfxPath by passing kunai_login_info_temp, PROFILE_PFX_FILE and an empty
 * default to h.a.
 */
package com.cybozu.kunailite.base;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.activity.BaseActivity;

public class BaseConnectionEasyCer extends BaseActivity{

    private Button nextButton;
    private Button installButton;
    String profilePfxPath;

    @Override
    protected void loadData() {
        profilePfxPath = androidx.core.app.h.a("kunai_login_info_temp","PROFILE_PFX_FILE", "", this);
        // nextButton is used here, so initViews must already have run, or this throws
        // NullPointerException.
        nextButton.setVisibility(View.GONE);
    }

    @Override
    protected void initPresenter() {
        setContentView(R.layout.base_bs_conn_easy_cer);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews(){
        installButton = (Button) this.findViewById(R.id.bs_conn_easy_cer_btn_install);
        installButton.setOnClickListener(new EasyCerInstallClickListener(this));

        nextButton = (Button) this.findViewById(R.id.bs_conn_easy_cer_btn_next);
        nextButton.setOnClickListener(new EasyInitClickListener(this));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==1){//証明書インストール結果

            // Only a code 1 result other than RESULT_OK reaches super; results for other request
            // codes are dropped without it.
            if(resultCode!=RESULT_OK){
                super.onActivityResult(requestCode, resultCode, data);
            }else{
                installButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
