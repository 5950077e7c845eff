/*
 * Shows a connection-setup page filled from a profile read through a URI, lets the user edit the
 * login, Basic-auth and client-certificate fields, then saves them and starts a login check.
 * onCreate parses the URI from the arguments, onViewCreated binds the widgets and gives the next
 * button a DelegatingClickListener, and onActivityCreated loads AuthParams with h.a, picks mode 0
 * (direct), 1 (remote) or 2 (mdm) from its account value and fills the form. startLogin calls
 * saveLoginInfo, which rebuilds connectionItem, passes the values to h.b and h.c under
 * "kunai_login_info_temp" and may write the certificate to a .pfx file, and then starts a
 * LoginAsyncTask held in loginTask. registerConnection later reads the mode and the connectionItem
 * that saveLoginInfo built.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.auth.HttpAuthClient;
import com.cybozu.kunailite.base.auth.AuthParams;
import com.cybozu.kunailite.base.sync2.ConnectionCheckRequester;
import com.cybozu.kunailite.base.sync2.LoginInfoSync;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.ssl.SslContextFactory;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class AgreementPageFragment extends androidx.fragment.app.Fragment {
    /**
     * Argument key under which newInstance stores the URI string that onCreate parses back.
     */
    private static final String URI_FILE = "uriFile"; //$NON-NLS-1$
    /*package*/ EditText userEdit;
    /*package*/ EditText passwordEdit;
    /*package*/ LinearLayout clientCertLayout;
    /*package*/ EditText clientCertPasswordEdit;
    /*package*/ LinearLayout basicAuthLayout;
    private EditText basicUserEdit;
    private EditText basicPasswordEdit;
    /*package*/ LinearLayout serverCertLayout;
    /*package*/ CheckBox selfAuthCheckBox;
    /**
     * accessUrlLayout and accessInfoLayout are shown one at a time by updateModeVisibility: the
     * first for mode 0, the second for modes 1 and 2.
     */
    private LinearLayout accessUrlLayout;
    private LinearLayout accessInfoLayout;
    private TextView urlText;
    /*package*/ TextView accessInfoText;
    private Button nextButton;

    /**
     * Set only in onCreate from the arguments; it stays null when no arguments were given and is
     * passed to h.a in onActivityCreated either way.
     */
    private Uri uri;
    /*package*/ AuthParams authParams;
    /*package*/ int mode;
    /*package*/ ScheduleItem connectionItem;
    /*package*/ String certPath;
    /*package*/ LoginAsyncTask loginTask;

    /**
     * インスタンスを生成します。
     */
    public static AgreementPageFragment newInstance(String uriFile) {
        // The URI string travels in the arguments Bundle, and onCreate reads it back into uri before
        // the view is built.
        AgreementPageFragment instance = new AgreementPageFragment();
        Bundle args = new Bundle();
        args.putString(URI_FILE, uriFile);
        instance.setArguments(args);
        return instance;
    }

    /**
     * 接続設定を登録し、接続の種類を一時設定に保存します。
     */
    static void registerConnection(AgreementPageFragment fragment) throws KunaiException {
        // Modes 0 and 1 store the WSDL. Mode 2 only sends device details. Any other mode does
        // neither, but loadLoginInfo still runs for every mode.
        LoginInfoSync service = new LoginInfoSync(fragment.getActivity());
        int connectionMode = fragment.mode;
        if (connectionMode != 0 && connectionMode != 1) {
            if (connectionMode == 2) {
                // mdm: モバイル接続先へ端末情報を送信する
                ConnectionCheckRequester client = new ConnectionCheckRequester(fragment.getActivity());
                // The device id from KunaiCommonUtil.getImei is sent as sppmDeviceId together with
                // Build.MODEL and the user field text.
                String deviceId = KunaiCommonUtil.getImei(fragment.getActivity());
                String url = "https://m.vendor.example" + fragment.accessInfoText.getText().toString();
                HashMap<String, String> params = new HashMap<>();
                // accountName is the user field text, which onActivityCreated made read-only for
                // mode 2.
                params.put("accountName", fragment.userEdit.getText().toString());
                params.put("modelName", Build.MODEL);
                params.put("sppmDeviceId", deviceId);
                client.request(url, "connect", params);
            }
        } else {
            service.storeWsdl(fragment.connectionItem);
        }
        service.loadLoginInfo(fragment.connectionItem);

        int currentMode = fragment.mode;
        if (currentMode == 0) {
            // In mode 0 the parent id holds the direct URL; Basic auth is added only when color is
            // 1 and a client certificate only when priority is 1, both flags set by saveLoginInfo,
            // with notes and summary giving the .pfx path and its password.
            String connectionUrl = fragment.connectionItem.getParentId();
            HttpAuthClient checker = new HttpAuthClient(connectionUrl);
            if (fragment.connectionItem.getColor() == 1) {
                checker.setBasicAuth(fragment.connectionItem.getSubject(), fragment.connectionItem.getLocation());
            }
            if (fragment.connectionItem.getPriority() == 1) {
                checker.setClientCertificate(fragment.connectionItem.getNotes(), fragment.connectionItem.getSummary());
            }
            // An authenticate status of 1 stores connection_new_type 4 and forces isSelfAuth and
            // schemaVersion to 1; any other status stores type 1. Modes 1 and 2 store types 2 and
            // 3, and any other mode stores -1.
            if (checker.authenticate().status == 1) {
                androidx.core.app.h.b("kunai_login_info_temp", "connection_new_type", 4, fragment.getActivity());
                androidx.core.app.h.b("kunai_login_info_temp", "isSelfAuth", 1, fragment.getActivity());
                // This runs after service.loadLoginInfo above.
                fragment.connectionItem.setSchemaVersion(1);
            } else {
                androidx.core.app.h.b("kunai_login_info_temp", "connection_new_type", 1, fragment.getActivity());
            }
        } else if (currentMode == 1) {
            androidx.core.app.h.b("kunai_login_info_temp", "connection_new_type", 2, fragment.getActivity());
        } else if (currentMode == 2) {
            androidx.core.app.h.b("kunai_login_info_temp", "connection_new_type", 3, fragment.getActivity());
        } else {
            androidx.core.app.h.b("kunai_login_info_temp", "connection_new_type", -1, fragment.getActivity());
        }
    }

    /**
     * クライアント証明書を使用するかどうかを判断します。
     *
     * @return クライアント証明書を使用する場合はtrue、しない場合はfalse。
     */
    final boolean hasClientCert() {
        // Needs authParams to be non-null. getUrl() is the value saveLoginInfo Base64-decodes into
        // the .pfx file, so it holds certificate data, and the result is true whenever h.e returns
        // false for it.
        return !androidx.core.app.h.e(authParams.getUrl());
    }

    /**
     * ログイン情報を接続設定として保存します。
     */
    /*package*/ final void saveLoginInfo() throws KunaiException {
        // ログイン情報(Direct or Remote or MDM)
        if (authParams != null) {
            // connectionItem_ を作成
            // 接続先の種類
            if (mode ==0) {
                // direct
                connectionItem = new ScheduleItem();
                // The item's fields carry connection data: parentId the URL, schemaVersion the
                // self-auth checkbox, color the Basic-auth flag, subject and location the Basic
                // user and password, repeatCount the mode (0 here, 1 remote, 2 mdm) and priority
                // the client-certificate flag.
                connectionItem.setParentId(urlText.getText().toString());
                connectionItem.setSchemaVersion(selfAuthCheckBox.isChecked() ? 1: 0);
                connectionItem.setColor(androidx.core.app.h.e(basicUserEdit.getText().toString()) ? 0
                        : 1); // Basic認証あり = 1/ なし = 0
                connectionItem.setSubject(basicUserEdit.getText().toString());
                connectionItem.setLocation(basicPasswordEdit.getText().toString());
                connectionItem.setRepeatCount( 0);
                connectionItem.setPriority(hasClientCert() ? 1: 0);

                // 接続先の種類: Direct = 0
                androidx.core.app.h.b("kunai_login_info_temp", "connectionMode", 0, getActivity());
                // URL
                androidx.core.app.h.c("kunai_login_info_temp", "directUrl", authParams.getPassword(), getActivity());
                // 認証のタイプ
                // Basic認証あり = 1 / なし = 0
                androidx.core.app.h.b("kunai_login_info_temp", "isBasicAuth", androidx.core.app.h.e(basicUserEdit.getText().toString()) ? 0 : 1, getActivity());
                // isSelfAuth follows the checkbox only in direct mode; remote and mdm store a
                // fixed 1.
                androidx.core.app.h.b("kunai_login_info_temp", "isSelfAuth", selfAuthCheckBox.isChecked() ? 1 : 0, getActivity());
                androidx.core.app.h.c("kunai_login_info_temp", "authUser", basicUserEdit.getText().toString(), getActivity());
                androidx.core.app.h.c("kunai_login_info_temp", "authPassword", basicPasswordEdit.getText().toString(), getActivity());
                // URL_KUNAI_BROWSER gets the direct URL here but the access info (sessionId) in
                // modes 1 and 2.
                androidx.core.app.h.c("kunai_login_info_temp", "URL_KUNAI_BROWSER", authParams.getPassword(), getActivity());
                // 1: クライアント証明書を使用する/0: 使用しない
                androidx.core.app.h.b("kunai_login_info_temp", "PROFILE_IS_CLIENT_CERT", hasClientCert()? 1 : 0, getActivity());
            } else if (mode == 1) {
                // remote
                connectionItem = new ScheduleItem();
                connectionItem.setParentId( accessInfoText.getText().toString());
                connectionItem.setRepeatCount(1);
                // Remote and mdm items set no Basic-auth or self-auth fields, and priority stays 0
                // because the certificate flag goes to REMOTE_MEM_CLIENT_CERT_CHECK while
                // PROFILE_IS_CLIENT_CERT is stored as 0.
                connectionItem.setPriority(0);

                //connectionMode_ : remote = 1
                androidx.core.app.h.b("kunai_login_info_temp", "connectionMode", 1, getActivity());
                // remoteUrl_
                androidx.core.app.h.c("kunai_login_info_temp", "remoteUrl", accessInfoText.getText().toString(), getActivity());
                androidx.core.app.h.c("kunai_login_info_temp", "URL_KUNAI_BROWSER", authParams.getSessionId(), getActivity());
                androidx.core.app.h.b("kunai_login_info_temp", "PROFILE_IS_CLIENT_CERT", 0, getActivity());
                androidx.core.app.h.b("kunai_login_info_temp", "REMOTE_MEM_CLIENT_CERT_CHECK", hasClientCert() ? 1 : 0, getActivity());
                androidx.core.app.h.b("kunai_login_info_temp", "isSelfAuth", 1, getActivity());
            } else if (mode == 2) {
                // mdm
                connectionItem = new ScheduleItem();
                connectionItem.setParentId( accessInfoText.getText().toString());
                connectionItem.setRepeatCount(2);
                connectionItem.setPriority(0);

                //connectionMode_ : mobileConnect = 2
                androidx.core.app.h.b("kunai_login_info_temp", "connectionMode", 2, getActivity());
                // remoteUrl_
                androidx.core.app.h.c("kunai_login_info_temp", "remoteUrl", accessInfoText.getText().toString(), getActivity());
                androidx.core.app.h.c("kunai_login_info_temp", "login_name", userEdit.getText().toString(), getActivity());
                androidx.core.app.h.c("kunai_login_info_temp", "URL_KUNAI_BROWSER", authParams.getSessionId(), getActivity());
                androidx.core.app.h.b("kunai_login_info_temp", "PROFILE_IS_CLIENT_CERT", 0, getActivity());
                androidx.core.app.h.b("kunai_login_info_temp", "REMOTE_MEM_CLIENT_CERT_CHECK", hasClientCert() ? 1 : 0, getActivity());
                androidx.core.app.h.b("kunai_login_info_temp", "isSelfAuth", 1, getActivity());
            }

            // クライアント証明書をファイルに保存する
            if (hasClientCert() && androidx.core.app.h.e(certPath)) {
                Context context = getActivity();
                String certData = authParams.getUrl();
                String directory = context.getCacheDir().getParent() + File.separator;
                OutputStream stream = null;
                String absolutePath;
                try {
                    // 既存ファイルと重ならない名前を探す
                    File file = new File(directory + "import.pfx");
                    int index = 0;
                    while (file.exists()) {
                        index++;
                        file = new File(directory + "import(" + index + ").pfx");
                    }
                    stream = new BufferedOutputStream(new FileOutputStream(file));
                    // certData is Base64 text decoded with DEFAULT flags; Base64.decode throws
                    // IllegalArgumentException on malformed input, which the catch wraps in a
                    // KunaiException carrying the message as detail.
                    stream.write(Base64.decode(certData, Base64.DEFAULT));
                    absolutePath = file.getAbsolutePath();
                } catch (Exception e) {
                    KunaiException cause = new KunaiException(e);
                    cause.setDetail(e.getMessage());
                    throw cause;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Logger.warning(e);
                        }
                    }
                }
                certPath = absolutePath;
            }

            // These item fields are set for every mode: path and ownerName take the login name and
            // password, notes the certificate path and summary the certificate password, which
            // registerConnection passes to setClientCertificate.
            connectionItem.setPath(userEdit.getText().toString()); // login_name
            connectionItem.setOwnerName(passwordEdit.getText().toString()); // password
            connectionItem.setNotes( certPath);
            connectionItem.setSummary( clientCertPasswordEdit.getText().toString());
            androidx.core.app.h.c("kunai_login_info_temp", "login_name", userEdit.getText().toString(), getActivity());
            androidx.core.app.h.c("kunai_login_info_temp", "password", passwordEdit.getText().toString(), getActivity());
            // When hasClientCert() is false the three PFX keys are given empty strings instead of
            // certPath and the password field.
            androidx.core.app.h.c("kunai_login_info_temp", "PROFILE_PFX_FILE", hasClientCert() ? certPath: "", getActivity());
            androidx.core.app.h.c("kunai_login_info_temp", "PROFILE_PFX_FILE_PATH_DISPLAY", hasClientCert() ? certPath: "", getActivity());
            androidx.core.app.h.c("kunai_login_info_temp", "PROFILE_PFX_PASSWORD", hasClientCert() ? clientCertPasswordEdit.getText().toString(): "", getActivity());
        }
    }

    // Layoutの可視制御
    private void updateModeVisibility() {
        // Any other mode leaves both layouts as they are; onActivityCreated only ever sets mode to
        // 0, 1 or 2.
        if (mode == 0) {
            // direct
            accessUrlLayout.setVisibility(View.VISIBLE);
            accessInfoLayout.setVisibility(View.GONE);
        } else if (mode == 1 || mode == 2) {
            // remote or mdm
            accessUrlLayout.setVisibility(View.GONE);
            accessInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 認証関連のLayoutの表示を更新します。
     */
    static void updateAuthLayouts(AgreementPageFragment fragment) {
        // The client-certificate layout uses the same test as hasClientCert; the Basic-auth and
        // server-certificate layouts are only made visible here, never hidden, and only in mode 0.
        fragment.clientCertLayout.setVisibility(androidx.core.app.h.e(fragment.authParams.getUrl()) ? View.GONE : View.VISIBLE);
        if (fragment.mode == 0) {
            fragment.basicAuthLayout.setVisibility(View.VISIBLE);
            fragment.serverCertLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ログイン検証が失敗した時に、終了したタスクを破棄します。
     */
    /*package*/ void onLoginFailed() {
        // The error itself is shown by the task; dropping it lets the next click start a new one.
        loginTask = null;
    }

    /**
     * ログイン検証を中止します。
     */
    public void cancelLoginTask() {
        // startLogin calls this before creating a new task, so loginTask holds at most the latest
        // task.
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            uri = Uri.parse(args.getString(URI_FILE));
        }
        // uri must be set before onActivityCreated reads the profile from it.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_bs_conn_easy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        userEdit = (EditText) view.findViewById(R.id.bs_conn_easy_user);
        passwordEdit = (EditText) view.findViewById(R.id.bs_conn_easy_pwd);
        clientCertLayout = (LinearLayout) view.findViewById(R.id.bs_conn_easy_lay_client_cert);
        clientCertPasswordEdit = (EditText) view.findViewById(R.id.bs_conn_easy_client_cert_password);
        basicAuthLayout = (LinearLayout) view.findViewById(R.id.bs_conn_easy_lay_basic_auth);
        basicUserEdit = (EditText) view.findViewById(R.id.bs_conn_easy_basic_user);
        basicPasswordEdit = (EditText) view.findViewById(R.id.bs_conn_easy_basic_pwd);
        serverCertLayout = (LinearLayout) view.findViewById(R.id.bs_conn_easy_lay_server_cert);
        selfAuthCheckBox = (CheckBox) view.findViewById(R.id.bs_conn_easy_cbx_self_auth);
        accessUrlLayout = (LinearLayout) view.findViewById(R.id.bs_conn_easy_lay_access_url);
        accessInfoLayout = (LinearLayout) view.findViewById(R.id.bs_conn_easy_lay_access_info);
        urlText = (TextView) view.findViewById(R.id.bs_conn_easy_url);
        accessInfoText = (TextView) view.findViewById(R.id.bs_conn_easy_access_info);

        nextButton = (Button) view.findViewById(R.id.bs_conn_easy_btn_next);
        nextButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Any exception while loading, including one from h.a or from getAccount on a null result,
        // is shown as a cbmb_base_00001 dialog; the finally block still runs, so the widgets are
        // reset every time and filled whenever authParams is non-null.
        try {
            // 接続先の種類: Direct
            mode = 0;
            // connectionItem_初期化
            connectionItem = new ScheduleItem();
            // クライアント証明書の保存場所
            certPath = "";

            // URIのファイルからAuthParamsを読み込む
            authParams = androidx.core.app.h.a(getActivity(), uri);
            if (androidx.core.app.h.e(authParams.getAccount())) {
                // Throwing here shows the dialog while leaving authParams set, so the finally
                // block still fills the fields but leaves nextButton disabled, since it uses the
                // same h.e test on the account.
                throw new Exception();
            }
        } catch (Exception e) {
            KunaiException cause = new KunaiException(e);
            cause.setCode("cbmb_base_00001");
            cause.buildDialog(getActivity()).show();
        } finally {
            // ボタン、Layoutの状態初期化
            nextButton.setEnabled(false);
            clientCertLayout.setVisibility(View.GONE);
            basicAuthLayout.setVisibility(View.GONE);
            serverCertLayout.setVisibility(View.GONE);

            if (authParams != null) {
                // 接続先種類の取得
                String accountValue = authParams.getAccount();
                // An account value other than direct, remote or mdm, compared ignoring case,
                // leaves mode at 0.
                if (!androidx.core.app.h.e(accountValue)) {
                    if ("direct".equalsIgnoreCase(accountValue)) {
                        mode = 0;
                    } else if ("remote".equalsIgnoreCase(accountValue)) {
                        mode = 1;
                    } else if ("mdm".equalsIgnoreCase(accountValue)) {
                        mode = 2;
                    }
                }
                // 接続モードごとの表示項目切替
                updateModeVisibility();

                // ユーザ情報表示
                userEdit.setText(authParams.getClientVersion());
                // The AuthParams getters feed the fields by use, not by name: clientVersion is the
                // user name, appVersion the password, path the certificate password, domain and
                // loginName the Basic-auth pair, password the direct URL and sessionId the access
                // info. The checkbox is ticked only when enabled equals "true" ignoring case.
                passwordEdit.setText(authParams.getAppVersion());
                // モード「MDM」の場合は、ユーザ名を編集できないようにする
                if (mode == 2) {
                    userEdit.setEnabled(false);
                    userEdit.setClickable(false);
                    userEdit.setFocusable(false);
                }
                // クライアント証明書パスワード表示
                clientCertPasswordEdit.setText(authParams.getPath());

                // Basic認証表示
                basicUserEdit.setText(authParams.getDomain());
                basicPasswordEdit.setText(authParams.getLoginName());
                // サーバー証明書表示
                selfAuthCheckBox.setChecked(!androidx.core.app.h.e(authParams.getEnabled()) && "true".equalsIgnoreCase(authParams.getEnabled()));

                // URL / 接続情報表示
                urlText.setText(authParams.getPassword());
                accessInfoText.setText(authParams.getSessionId());

                // クライアント証明書の有無
                clientCertLayout.setVisibility(androidx.core.app.h.e(authParams.getUrl()) ? View.GONE: View.VISIBLE);
                // Basic認証の表示
                basicAuthLayout.setVisibility(androidx.core.app.h.e(authParams.getDomain()) ? View.GONE : View.VISIBLE);
                // サーバー証明書の表示
                serverCertLayout.setVisibility(View.GONE);

                // 次へボタンの有効化(接続先種類がある場合のみ)
                nextButton.setEnabled(!androidx.core.app.h.e(authParams.getAccount()));

                // モバイル接続の場合
                if (androidx.core.app.h.a("kunai_login_info", "connectionMode", 0, getActivity()) == 2) {
                    // 保存済みの接続先・ログイン名と一致しない場合、またはMDM以外の場合は次へ進めない
                    String keyKunaiLoginInfoRemoteUrl = androidx.core.app.h.a("kunai_login_info", "remoteUrl", "", getActivity());
                    String keyKunaiLoginInfoLoginName = androidx.core.app.h.a("kunai_login_info", "login_name", "", getActivity());
                    // remoteUrl is compared with sessionId and login_name with clientVersion, the
                    // values shown in accessInfoText and userEdit; any mismatch, or a non-mdm
                    // profile, disables nextButton even if the account check above enabled it.
                    if (!keyKunaiLoginInfoRemoteUrl.equals(authParams.getSessionId())
                            || !keyKunaiLoginInfoLoginName.equals(authParams.getClientVersion())
                            || mode != 2) {
                        nextButton.setEnabled(false);

                        KunaiException cause = new KunaiException();
                        cause.setCode("cbmb_base_00002");
                        cause.buildDialog(getActivity()).show();
                    }
                }
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 入力内容を保存し、ログイン検証を開始します。
     */
    static void startLogin(AgreementPageFragment fragment) {
        try {
            // saveLoginInfo does nothing when authParams is null; a KunaiException from writing
            // the certificate file skips the login task and shows its dialog instead.
            fragment.saveLoginInfo();
            // When a certificate is present but SslContextFactory.isCertificateValid returns false, no login task
            // is started.
            if (!fragment.hasClientCert() || SslContextFactory.isCertificateValid(fragment.getActivity(), fragment.certPath, fragment.clientCertPasswordEdit.getText().toString())) {
                fragment.cancelLoginTask();
                fragment.loginTask = new LoginAsyncTask(fragment, fragment.getActivity());
                fragment.loginTask.execute();
            }
        } catch (KunaiException e) {
            e.buildDialog(fragment.getActivity()).show();
        }
    }
}
