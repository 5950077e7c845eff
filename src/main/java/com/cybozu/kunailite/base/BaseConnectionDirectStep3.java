package com.cybozu.kunailite.base;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.ServerConfig;
import com.cybozu.kunailite.common.enums.ConnectionMode;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.PrefHelper;
import com.cybozu.kunailite.common.util.PrefStore;

/**
 * 接続先登録画面（3／3）（クライアント証明書入力）(直接接続版) 拡張クラス
 */
public class BaseConnectionDirectStep3 extends BaseConnectionStep3 {

    /** ユーザーフィールド */
    private EditText userField;
    /** パスワードフィールド */
    private EditText passwordField;
    /** BASIC認証checkbox */
    private CheckBox basicAuthCheckBox;
    /** サーバ証明書を検証しない */
    private CheckBox selfAuthCheckBox;
    /** ユーザ・パスワードのLayout */
    LinearLayout basicAuthUserLayout;
    LinearLayout basicAuthPwdLayout;

    @Override
    protected final void initViews() {
        super.initViews();
        userField = (EditText) findViewById(R.id.bs_user);
        passwordField = (EditText) findViewById(R.id.bs_pwd);
        basicAuthCheckBox = (CheckBox) findViewById(R.id.bs_cbx_basic_auth);
        selfAuthCheckBox = (CheckBox) findViewById(R.id.bs_cbx_self_auth);
        basicAuthUserLayout = (LinearLayout) findViewById(R.id.bs_lay_basic_auth_user);
        basicAuthPwdLayout = (LinearLayout) findViewById(R.id.bs_lay_basic_auth_pwd);
        basicAuthCheckBox.setOnCheckedChangeListener(new BasicAuthCheckedListener(this));
    }

    @Override
    protected final void initData() {
        clientCertTitle.setVisibility(View.VISIBLE);
        setUrl(PrefHelper.getString("directUrl", "", this));
        basicAuthCheckBox.setChecked(PrefHelper.getInt("isBasicAuth", 0,
                this) != 0);
        selfAuthCheckBox.setChecked(PrefHelper.getInt("isSelfAuth", 0,
                this) != 0);
        userField.setText(PrefHelper.getString("authUser", "", this));
        passwordField.setText(PrefHelper.getString("authPassword", "", this));
        clientCertCheckBox.setChecked(PrefHelper.getInt("PROFILE_IS_CLIENT_CERT", 0, this) != 0);
        super.initData();
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.base_bs_conn_direct_step3);
    }

    @Override
    protected final void saveTempSettings() {
        PrefStore.putString("kunai_login_info_temp", "directUrl",
                getUrl(), this);
        PrefStore.putInt("kunai_login_info_temp", "isBasicAuth",
                basicAuthCheckBox.isChecked() ? 1 : 0, this);
        PrefStore.putInt("kunai_login_info_temp",
                "isSelfAuth",
                selfAuthCheckBox.isChecked() ? 1 : 0, this);
        PrefStore.putInt("kunai_login_info_temp",
                "PROFILE_IS_CLIENT_CERT",
                clientCertCheckBox.isChecked() ? 1 : 0, this);
        PrefStore.putString("kunai_login_info_temp", "authUser",
                userField.getText().toString(), this);
        PrefStore.putString("kunai_login_info_temp",
                "authPassword",
                passwordField.getText().toString(), this);
        super.saveTempSettings();
    }

    @Override
    protected final ServerConfig createProfile() {
        ServerConfig result = super.createProfile();
        result.setSelfAuth(selfAuthCheckBox.isChecked() ? 1 : 0);
        result.setBasicAuth(basicAuthCheckBox.isChecked() ? 1 : 0);
        result.setAuthUser(userField.getText().toString());
        result.setAuthPassword(passwordField.getText().toString());
        result.setClientCert(clientCertCheckBox.isChecked() ? 1 : 0);
        result.setPfxFile(pfxFileText.getText().toString());
        result.setPfxPassword(clientCertPassword.getText().toString());
        result.setConnectionMode(ConnectionMode.DIRECT.ordinal());
        return result;
    }

    @Override
    protected final void doConnect() throws KunaiException {
        saveAndConnect();
    }
}
