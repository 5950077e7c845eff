package com.cybozu.kunailite.base.sync2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cybozu.kunailite.base.auth.ErrorRecovery;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.remote.soap.RemoteSoapClient;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.crypto.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the relay server of the MDM connection (connection mode 2). The requests go out as
 * POSTs through RemoteSoapClient.sendPostRequest, which sends the device id and name in the MDM
 * header and the action in X-Cybozu-Mobile-Action.
 */
public class ConnectionCheckRequester {

    /**
     * Set to true in kunai_mdm, the file of the device ids, once the connect request succeeded.
     */
    private static final String KEY_CONNECTED = "mdm_connected";

    private final Context context;

    /**
     * @param context Context
     */
    public ConnectionCheckRequester(Context context) {
        this.context = context;
    }

    /**
     * @return true when this device has already been connected to the relay server
     */
    public boolean isAlreadyConnected() {
        return context.getSharedPreferences("kunai_mdm", Context.MODE_PRIVATE)
                .getBoolean(KEY_CONNECTED, false);
    }

    /**
     * Sends an action with its parameters to the relay server. A successful "connect" is
     * remembered, see {@link #isAlreadyConnected()}.
     *
     * @param url    relay url
     * @param action action name
     * @param params form parameters
     */
    public void request(String url, String action, HashMap<String, String> params) {
        // The connect request runs during setup, so the certificate settings are still in the temp
        // file.
        RemoteSoapClient client = createClient(url, "kunai_login_info_temp");
        client.sendPostRequest(action, params, context, 1);
        if ("connect".equals(action)) {
            context.getSharedPreferences("kunai_mdm", Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_CONNECTED, true).commit();
        }
    }

    /**
     * Checks the login of the user on the relay server.
     *
     * @return the status text the server answers
     */
    public String check(String url, String loginName, String password) {
        RemoteSoapClient client = createClient(url, "kunai_login_info_temp");
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountName", loginName);
        params.put("password", password);
        return client.sendPostRequest("AUTH", params, context, 1);
    }

    /**
     * Fetches the security settings of the device. The answer is "wipe flag:sync interval"; the
     * interval is stored as securityPeriod. When the server orders a wipe it is marked, and with
     * needDis it is carried out at once.
     *
     * @param url     relay url
     * @param needDis true to run an ordered wipe now
     */
    public void requestSecurityInfo(String url, boolean needDis) throws KunaiException {
        RemoteSoapClient client = createClient(url, "kunai_login_info");
        // sendPostRequest raises the KunaiException of a failed request without declaring it.
        String answer = client.sendPostRequest("SECURITY", null, context, 3);
        String[] values = answer.split(":");
        String wipe = values[0].trim();
        SharedPreferences.Editor editor = context.getSharedPreferences("kunai_login_info",
                Context.MODE_PRIVATE).edit();
        // securityFlag and securityPeriod are stored as plain text, as LegacySettingsStep keeps them.
        editor.putString("securityFlag", wipe);
        if (values.length > 1 && !TextUtils.isEmpty(values[1].trim())) {
            editor.putString("securityPeriod", values[1].trim());
        }
        editor.commit();

        if ("1".equals(wipe) || "true".equalsIgnoreCase(wipe)) {
            ErrorRecovery.markWipeStarted(context);
            if (needDis) {
                ErrorRecovery.wipeAndExit(context);
            }
        }
    }

    // Sets up the client as BaseService.configureRequest does for connection mode 2: the
    // certificate settings of prefName and the device id and name as login name and password.
    private RemoteSoapClient createClient(String url, String prefName) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        RemoteSoapClient client = new RemoteSoapClient(context, url);
        client.setConnectTimeout(prefs.getInt("PROFILE_IS_CLIENT_CERT", 0));
        client.setClientId(CryptoUtil.decrypt(context, prefs.getString("PROFILE_PFX_FILE", "")));
        client.setDeviceId(CryptoUtil.decrypt(context, prefs.getString("PROFILE_PFX_PASSWORD", "")));
        client.setReadTimeout(prefs.getInt("isSelfAuth", 1));
        client.setConnectionMode(2);
        client.setLoginName(KunaiCommonUtil.getImei(context));
        client.setPassword(KunaiCommonUtil.getPhone(context));
        client.setAppVersion(AppInfo.getInstance(context).getVersionName());
        return client;
    }
}
