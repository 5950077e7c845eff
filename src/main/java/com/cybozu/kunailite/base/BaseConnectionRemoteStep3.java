/*
 * Remote-connection variant of step 3. It loads and saves the URL under remoteUrl and the
 * client-certificate checkbox under its own key, hides the certificate title, tags the profile
 * with the REMOTE connection type and connects through the shared saveAndConnect. Its non-final
 * hooks are extended by the kunai variant.
 */
package com.cybozu.kunailite.base;

import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;

/**
 * 接続先登録画面（3／3）（クライアント証明書入力）(リモート版) 拡張クラス
 */
public class BaseConnectionRemoteStep3 extends BaseConnectionStep3 {

    @Override
    protected void loadData() {
        clientCertTitle.setVisibility(View.GONE);
        setUrl(androidx.core.app.h.a("remoteUrl", "", this));
        clientCertCheckBox.setChecked(androidx.core.app.h.a("REMOTE_MEM_CLIENT_CERT_CHECK", 0,
                this) != 0);
        super.loadData();
    }

    @Override
    protected void initPresenter() {
        setContentView(R.layout.base_bs_conn_remote_step3);
    }

    @Override
    protected void saveTempSettings() {
        androidx.core.app.h.b("kunai_login_info_temp",
                "REMOTE_MEM_CLIENT_CERT_CHECK",
                clientCertCheckBox.isChecked() ? 1 : 0, this);
        // PROFILE_IS_CLIENT_CERT is saved as 0 here, while the checkbox state goes to the
        // remote-only key.
        androidx.core.app.h.b("kunai_login_info_temp",
                "PROFILE_IS_CLIENT_CERT", 0, this);
        androidx.core.app.h.c("kunai_login_info_temp",
                "remoteUrl",
                getUrl(), this);
        super.saveTempSettings();
    }

    @Override
    protected final ScheduleItem createProfile() {
        ScheduleItem result = super.createProfile();
        // Only the connection type is added; parentId set by the base holds the URL.
        result.setRepeatCount(ConnectionType.REMOTE.ordinal());
        return result;
    }

    @Override
    protected void doConnect() throws KunaiException {
        saveAndConnect();
    }
}
