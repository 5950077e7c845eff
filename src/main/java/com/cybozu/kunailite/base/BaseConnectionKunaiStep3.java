package com.cybozu.kunailite.base;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.logic.impl.KunaiProfileRequest;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.PrefHelper;
import com.cybozu.kunailite.common.util.PrefStore;
import com.cybozu.kunailite.common.util.StringUtils;
import com.cybozu.kunailite.common.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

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
    protected final void initData() {
        super.initData();
        clientCertTitle.setVisibility(View.GONE);
        accountField.setText(PrefHelper.getString("login_name", "", this));
        serialNoText.setText(ViewUtils.getDeviceId(this));
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.base_bs_conn_kunai_step3);
    }

    @Override
    protected final void saveTempSettings() {
        super.saveTempSettings();
        PrefStore.putString("kunai_login_info_temp",
                "login_name", accountField.getText().toString(), this);
    }

    @Override
    protected final boolean isUrlEmpty() {
        return super.isUrlEmpty() || StringUtils.isEmpty(accountField.getText().toString());
    }

    @Override
    protected final void doConnect() throws KunaiException {
        saveTempSettings();

        KunaiProfileRequest kunaiRequest = new KunaiProfileRequest(this);
        String sppmDeviceId = ViewUtils.getDeviceId(this);
        String baseUrl = "https://mobile.example"
        + getUrl();
        Map profileParams = new HashMap();
        profileParams.put("accountName", accountField.getText().toString());
        profileParams.put("modelName", Build.MODEL);
        profileParams.put("sppmDeviceId", sppmDeviceId);

        kunaiRequest.request(baseUrl, "connect", profileParams);
    }
}
