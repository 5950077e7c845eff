/*
 * Direct-connection variant of step 3 of connection setup, adding basic-auth user and password, a
 * basic-auth toggle and a skip-server-certificate toggle to the shared URL and client-certificate
 * form. loadData fills these from values stored under keys such as directUrl and isBasicAuth
 * before the base loadData fills the PFX fields. saveTempSettings writes them to
 * kunai_login_info_temp and then calls the base. createProfile packs every input into a
 * ScheduleItem, and doConnect saves and connects through the base.
 */
package com.cybozu.kunailite.base;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;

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
        // Base lookups come first; setUrl and clientCertCheckBox used later rely on the views
        // found there.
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
    protected final void loadData() {
        // Unlike the remote and kunai variants, this variant shows the client-certificate title.
        clientCertTitle.setVisibility(View.VISIBLE);
        setUrl(androidx.core.app.h.a("directUrl", "", this));
        // Flags are stored as ints, and any non-zero value counts as checked.
        basicAuthCheckBox.setChecked(androidx.core.app.h.a("isBasicAuth", 0,
                this) != 0);
        selfAuthCheckBox.setChecked(androidx.core.app.h.a("isSelfAuth", 0,
                this) != 0);
        userField.setText(androidx.core.app.h.a("authUser", "", this));
        passwordField.setText(androidx.core.app.h.a("authPassword", "", this));
        clientCertCheckBox.setChecked(androidx.core.app.h.a("PROFILE_IS_CLIENT_CERT", 0, this) != 0);
        // The base call runs last and fills only the PFX path and password.
        super.loadData();
    }

    @Override
    protected final void initPresenter() {
        setContentView(R.layout.base_bs_conn_direct_step3);
    }

    @Override
    protected final void saveTempSettings() {
        // Checkbox states are saved as 1 or 0, matching the non-zero test in loadData.
        androidx.core.app.h.c("kunai_login_info_temp", "directUrl",
                getUrl(), this);
        androidx.core.app.h.b("kunai_login_info_temp", "isBasicAuth",
                basicAuthCheckBox.isChecked() ? 1 : 0, this);
        androidx.core.app.h.b("kunai_login_info_temp",
                "isSelfAuth",
                selfAuthCheckBox.isChecked() ? 1 : 0, this);
        androidx.core.app.h.b("kunai_login_info_temp",
                "PROFILE_IS_CLIENT_CERT",
                clientCertCheckBox.isChecked() ? 1 : 0, this);
        androidx.core.app.h.c("kunai_login_info_temp", "authUser",
                userField.getText().toString(), this);
        androidx.core.app.h.c("kunai_login_info_temp",
                "authPassword",
                passwordField.getText().toString(), this);
        // The base call adds the PFX fields and the URL under URL_KUNAI_BROWSER.
        super.saveTempSettings();
    }

    @Override
    protected final ScheduleItem createProfile() {
        // The base sets parentId to the URL. The other inputs go into ScheduleItem fields:
        // self-auth flag in schemaVersion, basic-auth flag in color, user in subject, password in
        // location, client-cert flag in priority, PFX path in notes, PFX password in summary.
        ScheduleItem result = super.createProfile();
        result.setSchemaVersion(selfAuthCheckBox.isChecked() ? 1 : 0);
        result.setColor(basicAuthCheckBox.isChecked() ? 1 : 0);
        result.setSubject(userField.getText().toString());
        result.setLocation(passwordField.getText().toString());
        result.setPriority(clientCertCheckBox.isChecked() ? 1 : 0);
        result.setNotes(pfxFileText.getText().toString());
        result.setSummary(clientCertPassword.getText().toString());
        // repeatCount carries the connection type as its enum ordinal.
        result.setRepeatCount(ConnectionType.DIRECT.ordinal());
        return result;
    }

    @Override
    protected final void doConnect() throws KunaiException {
        // saveAndConnect saves the temporary settings first, then passes the profile to
        // LoginInfoSync.storeWsdl.
        saveAndConnect();
    }
}
