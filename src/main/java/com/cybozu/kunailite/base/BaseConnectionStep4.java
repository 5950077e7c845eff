/*
 * Last setup step, where the user enters a login name and password. loadData fills the fields from
 * stored values, onResume locks the user field when the temporary connection mode is KUNAI, and
 * Back saves both fields to kunai_login_info_temp. Next starts LoginTask. doLogin saves the
 * fields, builds a ScheduleItem from the temporary connection settings and these credentials, and
 * hands it to LoginInfoSync.loadLoginInfo. An OK result from a started activity ends this screen
 * with RESULT_OK.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.LoginInfoSync;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;

/**
 * 接続先登録画面（ログイン情報入力）(共通) 拡張クラス
 */
public class BaseConnectionStep4 extends BaseActivity implements View.OnClickListener {

    /** 次へボタン */
    private Button nextButton;
    /** ユーザー項目 */
    EditText userField;
    /** パスワード項目 */
    EditText passwordField;

    /** 一時保存した接続情報と入力したログイン情報でログインする */
    void doLogin() throws KunaiException {
        // Saving first keeps the credentials stored even if loadLoginInfo throws.
        saveTempSettings();
        LoginInfoSync service = new LoginInfoSync(this);
        ScheduleItem config = new ScheduleItem();
        config.setParentId(androidx.core.app.h.a("kunai_login_info_temp", "remoteUrl", "", this));
        config.setRepeatCount(androidx.core.app.h.a("kunai_login_info_temp", "connectionMode", -1, this));
        // Mapping differs from step 3: user goes to path and password to ownerName, while
        // certificate flag, PFX path and PFX password use priority, notes and summary as there.
        config.setPath(userField.getText().toString());
        config.setOwnerName(passwordField.getText().toString());
        config.setPriority(androidx.core.app.h.a("kunai_login_info_temp", "PROFILE_IS_CLIENT_CERT", 0, this));
        config.setNotes(androidx.core.app.h.a("kunai_login_info_temp", "PROFILE_PFX_FILE", "", this));
        config.setSummary(androidx.core.app.h.a("kunai_login_info_temp", "PROFILE_PFX_PASSWORD", "", this));
        service.loadLoginInfo(config);
    }

    /** 初期化画面を開く */
    void startInitActivity() {
        androidx.core.app.h.a(this, "com.cybozu.kunailite.KunaiInitActivity");
    }

    @Override
    protected final void initViews() {
        nextButton = (Button) findViewById(R.id.bs_btn_next);
        userField = (EditText) findViewById(R.id.bs_user);
        passwordField = (EditText) findViewById(R.id.bs_pwd);

        nextButton.setOnClickListener(this);
    }

    @Override
    protected final void initListeners() {
        // 処理なし
    }

    @Override
    protected final void loadData() {        
        userField.setText(androidx.core.app.h.a("login_name", "", this));
        passwordField.setText(androidx.core.app.h.a("password", "", this));
    }

    @Override
    protected final void initPresenter() {
        setContentView(R.layout.base_bs_conn_step4);
    }

    final void saveTempSettings() {
        androidx.core.app.h.c("kunai_login_info_temp",
                "login_name", userField.getText().toString(), this);
        androidx.core.app.h.c("kunai_login_info_temp",
                "password", passwordField.getText().toString(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In KUNAI mode the user field is disabled; with -1 or any other ordinal it stays
        // editable.
        userField
        .setEnabled(androidx.core.app.h.a(
                "kunai_login_info_temp",
                "connectionMode", -1, this) != ConnectionType.KUNAI
                .ordinal());
        // Focusability uses the same test, so the disabled field also can't take focus.
        userField.setFocusable(androidx.core.app.h.a(
                "kunai_login_info_temp",
                "connectionMode", -1,
                this) != ConnectionType.KUNAI.ordinal());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bs_btn_next:
            // A new task is created on each click.
            LoginTask connTask = new LoginTask(this, this);
            connTask.execute();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Saves before the default Back handling so edits are kept when returning to step 3.
            saveTempSettings();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever the request code, is passed to this screen's caller before
        // finishing.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
