/*
 * First screen of account setup, with routing done in onCreate before anything shows. Without
 * agreement it starts the EULA intent and finishes. When the isForward extra is set or the init
 * value in kunai_login_info is 0, it shows this screen; otherwise it opens the main activity and
 * finishes. The two buttons open BaseConnectionStep2 or BaseConnectionAgreement for a result, and
 * any RESULT_OK that comes back closes this screen too.
 */
package com.cybozu.kunailite.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.task.ActivityStack;
import com.cybozu.kunailite.launcher.LaunchHelper;

public class BaseConnectionStep1 extends BaseActivity implements View.OnClickListener {

    private Button nextButton;
    private Button demoButton;

    @Override
    protected void loadData() {
    }

    @Override
    protected void initPresenter() {
        setContentView(R.layout.base_bs_conn_step1);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews(){

        nextButton = (Button) this.findViewById(R.id.bs_btn_next);
        demoButton = (Button) this.findViewById(R.id.bs_btn_online_demo);

        nextButton.setOnClickListener(this);
        demoButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving drops every half-entered temp value, and commit writes that synchronously before
        // the checks below.
        getSharedPreferences("kunai_login_info_temp", MODE_PRIVATE).edit().clear().commit();

        int value = getSharedPreferences("kunai_login_info", MODE_PRIVATE).getInt("init", 0);
        // A missing init value reads as 0, so when init is 0 or absent the whole activity stack is
        // closed rather than just this screen.
        if(value==0){
            ActivityStack.getInstance().finishAll();    // 本体デフォルトAccount初期化状態
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if(!AppInfo.getInstance(this).isAgreed()){
            superOnCreate(savedInstanceState);
            startActivity(createEulaIntent());
            finish();
        }else if(getIntent().getBooleanExtra("isForward", false)||getSharedPreferences("kunai_login_info", MODE_PRIVATE).getInt("init", 0)==0){
            super.onCreate(savedInstanceState);
        }else{
            superOnCreate(savedInstanceState);
            LaunchHelper.openMainActivity((Context) this);
            finish();
        }

        // The receiver is registered in all three branches, including the two that finish at once.
        registerActionReceiver(new Step1ResignReceiver(this));
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.bs_btn_next){
            startActivityForResult(new Intent(this, BaseConnectionStep2.class),1);
        }else if(v.getId()==R.id.bs_btn_online_demo){
            startActivityForResult(new Intent(this, BaseConnectionAgreement.class),1);
        }
    }
}
