package com.cybozu.kunailite.base;

import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.ServerConfig;
import com.cybozu.kunailite.common.enums.ConnectionMode;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.PrefHelper;
import com.cybozu.kunailite.common.util.PrefStore;

/**
 * 接続先登録画面（3／3）（クライアント証明書入力）(リモート版) 拡張クラス
 */
public class BaseConnectionRemoteStep3 extends BaseConnectionStep3 {

    @Override
    protected void initData() {
        clientCertTitle.setVisibility(View.GONE);
        setUrl(PrefHelper.getString("remoteUrl", "", this));
        clientCertCheckBox.setChecked(PrefHelper.getInt("REMOTE_MEM_CLIENT_CERT_CHECK", 0,
                this) != 0);
        super.initData();
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.base_bs_conn_remote_step3);
    }

    @Override
    protected void saveTempSettings() {
        PrefStore.putInt("kunai_login_info_temp",
                "REMOTE_MEM_CLIENT_CERT_CHECK",
                clientCertCheckBox.isChecked() ? 1 : 0, this);
        PrefStore.putInt("kunai_login_info_temp",
                "PROFILE_IS_CLIENT_CERT", 0, this);
        PrefStore.putString("kunai_login_info_temp",
                "remoteUrl",
                getUrl(), this);
        super.saveTempSettings();
    }

    @Override
    protected final ServerConfig createProfile() {
        ServerConfig result = super.createProfile();
        result.setConnectionMode(ConnectionMode.REMOTE.ordinal());
        return result;
    }

    @Override
    protected void doConnect() throws KunaiException {
        saveAndConnect();
    }
}
