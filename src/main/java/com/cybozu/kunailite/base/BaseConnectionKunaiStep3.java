/*
 * Account-based variant of the remote step 3 form that adds an account field and shows the device
 * serial from KunaiCommonUtil.getPhone. Instead of storing a profile, doConnect saves the
 * temporary settings and sends a connect request with the account name, device model and that
 * serial through ConnectionCheckRequester, to a fixed base address joined with the entered URL.
 */
package com.cybozu.kunailite.base;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ConnectionCheckRequester;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.HashMap;

/**
 * 接続先登録画面（3／3）（アカウント入力）(kunai版) 拡張クラス
 */
public class BaseConnectionKunaiStep3 extends BaseConnectionRemoteStep3 {

    private EditText accountField;
    private TextView serialNoText;

    @Override
    protected final void initViews() {
        super.initViews();
        accountField = (EditText) findViewById(R.id.bs_user);
        serialNoText = (TextView) findViewById(R.id.bs_serial_no);
    }

    @Override
    protected final void loadData() {
        // The remote loadData runs first and loads the URL and certificate values before the
        // account is filled.
        super.loadData();
        clientCertTitle.setVisibility(View.GONE);
        accountField.setText(androidx.core.app.h.a("login_name", "", this));
        serialNoText.setText(KunaiCommonUtil.getPhone(this));
    }

    @Override
    protected final void initPresenter() {
        setContentView(R.layout.base_bs_conn_kunai_step3);
    }

    @Override
    protected final void saveTempSettings() {
        super.saveTempSettings();
        androidx.core.app.h.c("kunai_login_info_temp",
                "login_name", accountField.getText().toString(), this);
    }

    @Override
    protected final boolean isUrlEmpty() {
        // The form counts as empty when either the URL or the account counts as empty.
        return super.isUrlEmpty() || androidx.core.app.h.e(accountField.getText().toString());
    }

    @Override
    protected final void doConnect() throws KunaiException {
        // Saving first keeps the account and URL stored even if the request throws.
        saveTempSettings();

        ConnectionCheckRequester kunaiRequest = new ConnectionCheckRequester(this);
        String sppmDeviceId = KunaiCommonUtil.getPhone(this);
        // getUrl() is appended with no separator added, e.g. an input of /abc gives the fixed
        // prefix followed directly by /abc.
        String baseUrl = "https://mobile.example"
        + getUrl();
        HashMap<String, String> profileParams = new HashMap<String, String>();
        profileParams.put("accountName", accountField.getText().toString());
        profileParams.put("modelName", Build.MODEL);
        profileParams.put("sppmDeviceId", sppmDeviceId);

        kunaiRequest.request(baseUrl, "connect", profileParams);
    }
}
