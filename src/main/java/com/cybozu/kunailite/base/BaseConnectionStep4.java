package com.cybozu.kunailite.base;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.logic.ConnectionService;
import com.cybozu.kunailite.base.logic.impl.ProfileConnector;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.bean.ServerConfig;
import com.cybozu.kunailite.common.enums.ConnectionMode;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.ActivityUtils;
import com.cybozu.kunailite.common.util.PrefHelper;
import com.cybozu.kunailite.common.util.PrefStore;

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
        saveTempSettings();
        ConnectionService service = new ProfileConnector(this);
        ServerConfig config = new ServerConfig();
        config.setUrl(PrefStore.getString("kunai_login_info_temp", "remoteUrl", "", this));
        config.setConnectionMode(PrefStore.getInt("kunai_login_info_temp", "connectionMode", -1, this));
        config.setLoginName(userField.getText().toString());
        config.setPassword(passwordField.getText().toString());
        config.setClientCert(PrefStore.getInt("kunai_login_info_temp", "PROFILE_IS_CLIENT_CERT", 0, this));
        config.setPfxFile(PrefStore.getString("kunai_login_info_temp", "PROFILE_PFX_FILE", "", this));
        config.setPfxPassword(PrefStore.getString("kunai_login_info_temp", "PROFILE_PFX_PASSWORD", "", this));
        service.login(config);
    }

    /** 初期化画面を開く */
    void startInitActivity() {
        ActivityUtils.startActivityByName(this, "com.cybozu.kunailite.KunaiInitActivity");
    }

    @Override
    protected final void initViews() {
        nextButton = (Button) findViewById(R.id.bs_btn_next);
        userField = (EditText) findViewById(R.id.bs_user);
        passwordField = (EditText) findViewById(R.id.bs_pwd);

        nextButton.setOnClickListener(this);
    }

    @Override
    protected final void initEvents() {
        // 処理なし
    }

    @Override
    protected final void initData() {        
        userField.setText(PrefHelper.getString("login_name", "", this));
        passwordField.setText(PrefHelper.getString("password", "", this));
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.base_bs_conn_step4);
    }

    final void saveTempSettings() {
        PrefStore.putString("kunai_login_info_temp",
                "login_name", userField.getText().toString(), this);
        PrefStore.putString("kunai_login_info_temp",
                "password", passwordField.getText().toString(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        userField
        .setEnabled(PrefStore.getInt(
                "kunai_login_info_temp",
                "connectionMode", -1, this) != ConnectionMode.KUNAI
                .ordinal());
        userField.setFocusable(PrefStore.getInt(
                "kunai_login_info_temp",
                "connectionMode", -1,
                this) != ConnectionMode.KUNAI.ordinal());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bs_btn_next:
            LoginTask connTask = new LoginTask(this, this);
            connTask.execute();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            saveTempSettings();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
