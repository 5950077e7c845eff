/*
 * Third connection-setup screen for a remote connection. It shows user name, password, an MDM
 * option, a serial number and client-certificate fields, then validates and submits them. loadData
 * fills the fields; when the launching intent carried an MDM serial string, it asks the user to
 * pick one of two parts, and otherwise it reuses or generates a serial. onClick checks the
 * certificate before starting BaseConnectionStep3RemoteTask. submitConnection saves the screen
 * into the temp login settings and, in MDM mode, sends a connect request unless already connected;
 * it then stores service definitions and login info from the ScheduleItem that buildConnectionInfo
 * assembles from the current fields.
 */
package com.cybozu.kunailite.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ConnectionCheckRequester;
import com.cybozu.kunailite.base.sync2.LoginInfoSync;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.ssl.SslContextFactory;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.HashMap;
import java.util.UUID;

public class BaseConnectionStep3Remote extends BaseActivity implements OnClickListener {

    /**
     * Action codes for saveTempSettings: ACTION_SAVE_TEMP_SETTINGS writes every field, while
     * ACTION_CANCEL_BTN stops after the user name and password.
     */
    private static final int ACTION_SAVE_TEMP_SETTINGS = 1;
    private static final int ACTION_CANCEL_BTN = 2;

    private EditText userName;
    private EditText password;
    private Button nextButton;
    private CheckBox clientCertCheckBox;
    private CheckBox mdmCheckBox;
    private RelativeLayout pfxFileLayout;
    private TextView pfxFileText;
    private EditText clientCertPassword;
    /**
     * Taken from the Mdm_serialNo extra in onCreate before super.onCreate runs; when present,
     * loadData splits it on ';' and reads the first two parts.
     */
    private String mdmSerialNo;
    LinearLayout clientCertLayout;
    LinearLayout serialArea;
    TextView serialNoText;

    /**
     * Clears the pending MDM reset flag and opens the init screen.
     */
    void resetMdmUpgradeAndRestart() {
        h.b("kunai_system_setting", "upgrade_need_reset_mdm", false, this);
        h.a(this, "com.cybozu.kunailite.KunaiInitActivity");
    }

    @Override
    protected void initPresenter() {
        setContentView(R.layout.base_bs_conn_step3_remote);
    }

    @Override
    protected void initViews() {
        userName = (EditText) findViewById(R.id.conn3remote_editText_user);
        password = (EditText) findViewById(R.id.conn3remote_editText_user_pwd);
        nextButton = (Button) findViewById(R.id.conn3remote_btn_next);
        nextButton.setOnClickListener(this);
        clientCertCheckBox = (CheckBox) findViewById(R.id.bs_cbx_client_cert);
        serialArea = (LinearLayout) findViewById(R.id.conn3remote_serial_area);
        serialNoText = (TextView) findViewById(R.id.bs_serial_no);
        clientCertLayout = (LinearLayout) findViewById(R.id.bs_conn_client_cert_lay);
        mdmCheckBox = (CheckBox) findViewById(R.id.cb_mdm);
        pfxFileLayout = (RelativeLayout) findViewById(R.id.bs_conn_pfx_file_lay);
        pfxFileText = (TextView) findViewById(R.id.bs_conn_pfx_file_text);
        clientCertPassword = (EditText) findViewById(R.id.bs_client_cert_password);
        mdmCheckBox.setOnCheckedChangeListener(new RemoteSshCheckedListener(this));
        clientCertCheckBox.setOnCheckedChangeListener(new RemoteLogCheckedListener(this));
        pfxFileLayout.setOnClickListener(new RemoteNextClickListener(this));
    }

    /**
     * Left empty because initViews already attaches the view listeners.
     */
    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        userName.setText(h.a("login_name", "", this));
        password.setText(h.a("password", "", this));
        // Connection mode 2 means the account is already managed by MDM
        boolean isKunaiMode = getSharedPreferences("kunai_login_info", MODE_PRIVATE).getInt("connectionMode", -1) == 2;
        if (isKunaiMode) {
            String remoteUrl = h.a("kunai_login_info", "remoteUrl", "", this);
            h.c("kunai_login_info_temp", "remoteUrl", remoteUrl, this);
            h.c("kunai_login_info_temp", "URL_KUNAI_BROWSER", remoteUrl, this);
        }
        // An MDM-managed account keeps its user name and MDM choice: the name field and the MDM
        // box are disabled, and the name field cannot take focus.
        userName.setEnabled(!isKunaiMode);
        userName.setFocusable(!isKunaiMode);
        mdmCheckBox.setEnabled(!isKunaiMode);
        // Checked only for the value 3, the same value saveTempSettings passes for
        // connection_new_type when MDM is chosen.
        mdmCheckBox.setChecked(h.a("connection_new_type", 0, this) == 3);
        pfxFileText.setText(h.a("PROFILE_PFX_FILE_PATH_DISPLAY", "", this));
        clientCertPassword.setText(h.a("PROFILE_PFX_PASSWORD", "", this));
        // Any nonzero flag checks the box; 1 is the fallback, so the box starts checked when
        // nothing was saved before.
        clientCertCheckBox.setChecked(h.a("REMOTE_MEM_CLIENT_CERT_CHECK", 1, this) != 0);
        // Given an MDM serial string such as "A1;B2", A1 is shown and preselected and B2 is
        // offered as the alternative in a dialog; the string needs at least two ';'-separated
        // parts, since index 1 is read unconditionally.
        if (!h.e(mdmSerialNo)) {
            String[] serialNo = mdmSerialNo.split(";");
            serialNoText.setText(serialNo[0]);
            // The first part goes to savePhone and saveImei at once, so it applies if the user
            // just confirms; RemoteSynoRadioListener gets the whole array for when the choice
            // changes.
            KunaiCommonUtil.savePhone(this, serialNo[0]);
            KunaiCommonUtil.saveImei(this, serialNo[0]);
            View chooseImei = getLayoutInflater().inflate(R.layout.choose_imei, null);
            AppCompatRadioButton imei0 = (AppCompatRadioButton) chooseImei.findViewById(R.id.syno_choose_0);
            imei0.setText(serialNo[0]);
            imei0.setChecked(true);
            AppCompatRadioButton imei1 = (AppCompatRadioButton) chooseImei.findViewById(R.id.syno_choose_1);
            imei1.setText(serialNo[1]);
            RadioGroup chosenBox = (RadioGroup) chooseImei.findViewById(R.id.syno_chosen_box);
            chosenBox.setOnCheckedChangeListener(new RemoteSynoRadioListener(this, serialNo));
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setView(chooseImei)
                    .setTitle(R.string.choose_your_imei)
                    .setMessage(R.string.imeis_message)
                    .setPositiveButton(R.string.yes, new RemoteDialogDismissListener(this)).create()
                    .show();
        } else {
            // Without an MDM serial, the value from getPhone is reused. If none is available, a
            // random UUID with its four dashes removed (36 characters down to 32 hex digits) is
            // generated and passed to savePhone and saveImei.
            String serialRand = KunaiCommonUtil.getPhone(this);
            if (h.e(serialRand)) {
                serialRand = UUID.randomUUID().toString().replaceAll("-", "");
                KunaiCommonUtil.savePhone(this, serialRand);
                KunaiCommonUtil.saveImei(this, serialRand);
            }
            serialNoText.setText(serialRand);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conn3remote_btn_next:
                // The task starts only if validClientCert stays true. With the certificate box
                // unchecked, no check is made; with it checked, the password is tested first, and
                // the file is checked with SslContextFactory only after that test passes.
                boolean validClientCert = true;
                if (clientCertCheckBox.isChecked()) {
                    String clientCertFile = pfxFileText.getText().toString();
                    String clientCertPWD = clientCertPassword.getText().toString();
                    if (h.e(clientCertPWD)) {
                        h.a((Context) this, getString(R.string.browser_validate_error_password_empty));
                        validClientCert = false;
                    } else {
                        validClientCert = SslContextFactory.isCertificateValid(this, clientCertFile, clientCertPWD);
                    }
                }
                if (validClientCert) {
                    BaseConnectionStep3RemoteTask connectionTask = new BaseConnectionStep3RemoteTask(this, this, null);
                    connectionTask.execute();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent resign = getIntent();
        // Read before super.onCreate so that mdmSerialNo is already set for any setup the base
        // class runs from there.
        mdmSerialNo = resign.getStringExtra("Mdm_serialNo");
        super.onCreate(savedInstanceState);
        registerActionReceiver(new RemoteResignReceiver(this));
    }

    /**
     * Saves the full screen state first, so the temp settings match what is submitted. In MDM mode
     * it may return early; otherwise it ends by loading login info from a freshly built
     * ScheduleItem. A KunaiException propagates to the caller.
     */
    protected void submitConnection() throws KunaiException {
        saveTempSettings(ACTION_SAVE_TEMP_SETTINGS);
        LoginInfoSync loginSync = new LoginInfoSync(this);
        if (mdmCheckBox.isChecked()) {
            ConnectionCheckRequester ch = new ConnectionCheckRequester(this);
            ScheduleItem scheduleItem = KunaiCommonUtil.loadUserSettings(this);
            // A reset is forced when upgrade_need_reset_mdm is true or the value under 02003 in
            // log-preferences-name is 1. Without a forced reset, an existing user settings item
            // plus an established connection returns at once, skipping the connect request,
            // storeWsdl and loadLoginInfo.
            boolean reset_upgrade = getSharedPreferences
                    ("kunai_system_setting", MODE_PRIVATE).getBoolean("upgrade_need_reset_mdm", false);

            int synoFlag = getSharedPreferences("log-preferences-name", MODE_PRIVATE).getInt("02003", 0);
            reset_upgrade |= synoFlag == 1;
            if (!reset_upgrade && scheduleItem != null && ch.isAlreadyConnected()) {
                return;
            }
            String profileConnUrl = h.a("kunai_login_info_temp", "remoteUrl", "", this);
            profileConnUrl = h.a(profileConnUrl, clientCertCheckBox.isChecked(), mdmCheckBox.isChecked());
            if (clientCertCheckBox.isChecked()) {
                profileConnUrl = h.h(profileConnUrl);
            }
            // Connect request parameters: the account name from the name field, the device model,
            // and the serial read back through getPhone.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("accountName", userName.getText().toString());
            params.put("modelName", Build.MODEL);
            params.put("sppmDeviceId", KunaiCommonUtil.getPhone(this));
            ch.request(profileConnUrl, "connect", params);
            // The services are then read through the relay, where the device is now known.
            loginSync.storeWsdl(buildConnectionInfo());
        } else {
            loginSync.storeWsdl(buildConnectionInfo());
        }
        // Runs after both branches; buildConnectionInfo is called again rather than reused, so the
        // item reflects the fields at this moment.
        loginSync.loadLoginInfo(buildConnectionInfo());
    }

    /**
     * Packs the screen into a ScheduleItem whose fields carry connection data: parentId holds the
     * URL, path the user name, ownerName the password, priority 1 or 0 for the certificate box,
     * notes the PFX path, summary the certificate password, and repeatCount the connection kind;
     * schemaVersion is fixed at 1.
     */
    protected ScheduleItem buildConnectionInfo() {
        ScheduleItem item = new ScheduleItem();
        String profileConnUrl = h.a("kunai_login_info_temp", "remoteUrl", "", this);
        // An MDM path stays relative: the relay host is put before it when it is used.
        if (clientCertCheckBox.isChecked() && !mdmCheckBox.isChecked()) {
            profileConnUrl = h.h(profileConnUrl);
        }
        item.setParentId(profileConnUrl);
        item.setPath(userName.getText().toString());
        item.setOwnerName(password.getText().toString());
        item.setSchemaVersion(1);
        item.setPriority(clientCertCheckBox.isChecked() ? 1 : 0);
        item.setNotes(pfxFileText.getText().toString());
        item.setSummary(clientCertPassword.getText().toString());
        // 2: MDM (kunai) connection, 1: remote connection
        item.setRepeatCount(mdmCheckBox.isChecked() ? 2 : 1);
        return item;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 9 with RESULT_OK is handled; the fileName extra replaces the displayed
        // PFX path, and a null Intent leaves the text unchanged.
        if (resultCode == RESULT_OK && requestCode == 9) {
            if (data != null) {
                String path = data.getStringExtra("fileName");
                pfxFileText.setText(path);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saving happens before super.onKeyDown, and the key is still passed on, so the
            // default back handling runs afterwards.
            saveTempSettings(ACTION_CANCEL_BTN);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Save temp settings to profile
     *
     * @param action {@link #ACTION_CANCEL_BTN} or {@link #ACTION_SAVE_TEMP_SETTINGS}
     */
    private void saveTempSettings(int action) {
        h.c("kunai_login_info_temp",
                "login_name", userName.getText().toString(), this);
        h.c("kunai_login_info_temp",
                "password", password.getText().toString(), this);
        if (action == ACTION_CANCEL_BTN) {
            // Only the login name and password are kept when leaving with the back key.
            return;
        }
        // Save connection mode
        h.b("kunai_login_info_temp",
                "connectionMode", mdmCheckBox.isChecked() ? 2 : 1, this);
        // is_mdm_checked repeats the MDM choice as 1 or 0, alongside connectionMode 2 or 1.
        h.b("kunai_login_info_temp", "is_mdm_checked", mdmCheckBox.isChecked() ? 1 : 0, this);
        // connection_new_type is passed only when MDM is checked; with MDM unchecked, this method
        // passes nothing for that key.
        if (mdmCheckBox.isChecked()) {
            h.b("kunai_login_info_temp", "connection_new_type", 3, this);
        }

        // Save pfx file
        String filePath = "";
        // With the certificate box unchecked, the path, display path and certificate password are
        // all passed as empty strings. When it is checked, PROFILE_PFX_FILE and
        // PROFILE_PFX_FILE_PATH_DISPLAY both get the same displayed path.
        if (clientCertCheckBox.isChecked()) {
            filePath = pfxFileText.getText().toString();
        }
        h.c("kunai_login_info_temp", "PROFILE_PFX_FILE", filePath, this);
        h.c("kunai_login_info_temp",
                "PROFILE_PFX_FILE_PATH_DISPLAY", clientCertCheckBox.isChecked() ? pfxFileText.getText().toString() : "", this);
        h.c("kunai_login_info_temp",
                "PROFILE_PFX_PASSWORD", clientCertCheckBox.isChecked() ? clientCertPassword.getText().toString() : "", this);
        h.b("kunai_login_info_temp", "REMOTE_MEM_CLIENT_CERT_CHECK", clientCertCheckBox.isChecked() ? 1 : 0, this);
        h.b("kunai_login_info_temp", "PROFILE_IS_CLIENT_CERT", clientCertCheckBox.isChecked() ? 1 : 0, this);
        // isSelfAuth is passed as 1 on every full save from this screen.
        h.b("kunai_login_info_temp", "isSelfAuth", 1, this);
    }

}
