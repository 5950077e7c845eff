/*
 * Shows the agreement text from the bundled agreement.txt asset, with OK and cancel buttons that
 * each get a listener built with this activity. saveOnlineDemoAccount passes a fixed demo
 * connection to h.b and h.c under the kunai_login_info_temp keys. It then hands a matching
 * ScheduleItem to a LoginInfoSync, first to storeWsdl and then to loadLoginInfo.
 */
package com.cybozu.kunailite.base;

import android.widget.Button;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.LoginInfoSync;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;

public class BaseConnectionAgreement extends BaseActivity{

    private Button okButton;
    private Button cancelButton;
    private TextView agreementContent;

    @Override
    protected void loadData() {
    }

    @Override
    protected void initPresenter() {
        setContentView(R.layout.base_bs_conn_agreement);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {
        okButton = (Button) findViewById(R.id.bs_btn_ok);
        cancelButton = (Button)findViewById(R.id.bs_btn_cancel);
        agreementContent = (TextView)findViewById(R.id.bs_agree_content);

        okButton.setOnClickListener(new AgreementConnectClickListener(this));
        cancelButton.setOnClickListener(new AgreementCancelClickListener(this));

        InputStream is;
        try {
            is = getAssets().open("agreement.txt");
            // The buffer is sized by available() and filled by one read call, and the bytes are
            // then decoded whole as UTF-8.
            byte[] buf = new byte[is.available()];
            is.read(buf);
            is.close();

            // An unknown charset name would throw UnsupportedEncodingException, which is an
            // IOException and so lands in the catch below.
            String s= new String(buf, "utf8");
            agreementContent.setText(s);
        } catch (IOException e) {
            // A failed read is only logged, so the text view keeps whatever the layout gave it,
            // and the buttons, wired above, still respond.
            Logger.warning(e);
        }
    }

    // オンラインデモ用の接続情報を保存する
    void saveOnlineDemoAccount() throws KunaiException {
        // These temp keys and the ScheduleItem below describe one demo connection. Both use the
        // same URL, login demo_user, an empty password and connection mode 0, so they must be
        // edited together.
        androidx.core.app.h.b("kunai_login_info_temp", "connectionMode", 0, this);
        androidx.core.app.h.c("kunai_login_info_temp", "directUrl",
                "http://onlinedemo.example/scripts/kunai/ag.cgi", this);
        androidx.core.app.h.b("kunai_login_info_temp", "isBasicAuth", 0, this);
        androidx.core.app.h.b("kunai_login_info_temp", "isSelfAuth", 1, this);
        androidx.core.app.h.c("kunai_login_info_temp", "authUser", "", this);
        androidx.core.app.h.c("kunai_login_info_temp", "authPassword", "", this);
        androidx.core.app.h.c("kunai_login_info_temp", "login_name", "demo_user", this);
        androidx.core.app.h.c("kunai_login_info_temp", "password", "", this);
        androidx.core.app.h.b("kunai_login_info_temp", "connection_new_type", 1, this);
        androidx.core.app.h.c("kunai_login_info_temp", "URL_KUNAI_BROWSER",
                "http://onlinedemo.example/scripts/kunai/ag.cgi", this);
        // The services of the demo account are stored, then its login is checked. The profile
        // reuses ScheduleItem fields as the step 3 screens fill them.
        LoginInfoSync accountStore = new LoginInfoSync(this);
        // Only the parent id and the path carry demo values; every other field set here is a zero
        // or an empty string.
        ScheduleItem account = new ScheduleItem();
        account.setParentId("http://onlinedemo.example/scripts/kunai/ag.cgi");
        account.setColor(0);
        account.setPriority(0);
        account.setSubject("");
        account.setLocation("");
        ConnectionType connectionMode = ConnectionType.DIRECT;
        account.setRepeatCount(0);
        account.setPath("demo_user");
        account.setOwnerName("");
        // Nothing here catches KunaiException, so if either call throws, it reaches the caller
        // after all the temp keys above have already been written.
        accountStore.storeWsdl(account);
        accountStore.loadLoginInfo(account);
    }

}
