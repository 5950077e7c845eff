/*
 * Screen for entering the server URL. loadData fills the field from directUrl and falls back to
 * remoteUrl when h.e returns true for that value. The next button normalises the typed URL, writes
 * it back into the field and runs a Step2ConnectionTask. saveConnectionSettings takes a
 * LinkTarget, passes its details to h.b and h.c under kunai_login_info_temp, and starts the step 3
 * screen for its kind. A RESULT_OK from a later screen is passed on with setResult, so
 * BaseConnectionStep1 finishes as well.
 */
package com.cybozu.kunailite.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.bean.LinkTarget;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helper.ApiParameterWriter;

public class BaseConnectionStep2 extends BaseActivity implements View.OnClickListener {

    EditText urlEditText;

    private Button nextButton;

    @Override
    protected void loadData() {
        String value = androidx.core.app.h.a("directUrl", "", this);
        urlEditText.setText(value);
        if (androidx.core.app.h.e(value)){
            value = androidx.core.app.h.a("remoteUrl", "", this);
            urlEditText.setText(value);
        }
    }

    @Override
    protected void initPresenter() {
        setContentView(R.layout.base_bs_conn_step2);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews(){
        nextButton = (Button)findViewById(R.id.bs_btn_next);
        urlEditText = (EditText)findViewById(R.id.bs_url);

        nextButton.setOnClickListener(this);
    }

    protected String getUrlText() {
        // Guards calls made before initViews has bound the field; isUrlValid has no such guard.
        if (urlEditText == null) return "";
        return urlEditText.getText().toString();
    }

    protected boolean isUrlValid() {
        return !androidx.core.app.h.e(urlEditText.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.bs_btn_next){
            String url = getUrlText();
            if (url != null && !"".equals(url)){
                // URLを整形する
                url = androidx.core.app.h.j(androidx.core.app.h.k(url));

                boolean flg;
                // A path such as /R1234567 followed by anything matches the whole string and is
                // kept as typed, with no scheme added.
                Pattern p =Pattern.compile("^/R[0-9]{7}(.*)");
                Matcher m = p.matcher(url);
                flg = m.matches();
                if (flg){
                    urlEditText.setText(url);
                }
                else {
                    // Anchored at the start: a slash, 60 letters or digits, a slash and 8 more;
                    // anything may follow, since find is used.
                    p = Pattern.compile("^/[a-zA-Z0-9]{60}/[a-zA-Z0-9]{8}");
                    m = p.matcher(url);
                    flg = m.find();
                    if (flg){
                        urlEditText.setText(url);
                    }else {
                        if (!url.toLowerCase(Locale.getDefault()).startsWith("http://") && !url.toLowerCase(Locale.getDefault()).startsWith("https://")){
                            url = ApiParameterWriter.concat("http://", url);
                        }

                        if (url.toLowerCase(Locale.getDefault()).contains(".cloud.example") || url.toLowerCase(Locale.getDefault()).contains("remote2.corp.example")) {
                            // 自動的にhttpsに変換
                            url = url.replaceFirst("^(?i)http://", "https://");
                        }

                        // All the trimming below is skipped when c= follows one of the characters
                        // ?, & or |.
                        p = Pattern.compile("(.*)[\\?|\\&]c=(.*)");
                        m = p.matcher(url);
                        flg = m.find();
                        if (!flg){
                            // フォルダパスを切り捨てる
                            p = Pattern.compile(".*\\.cloud\\.example/[a-z]");
                            m = p.matcher(url.toLowerCase(Locale.getDefault()));
                            if (m.find()) {
                                int index = m.end();
                                // The cut needs at least two characters from the match end onward,
                                // so a URL that already ends in g/ is left as it is.
                                if (url.length() - 1 > index ){
                                    if ('/' == url.charAt(index)) {
                                        index = m.end() + 1;
                                        url = url.substring(0, index);
                                    }
                                }
                            }

                            p = Pattern.compile("(.*)(grn|ag)\\.(exe|cgi)");
                            m = p.matcher(url);
                            if (m.find()){
                                url = m.group();
                            }
                        }

                        urlEditText.setText(url);
                    }
                }
            } else {
                // The connection task below still runs with the field empty.
                urlEditText.setText("");
            }

            (new Step2ConnectionTask(this,this,null)).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerActionReceiver(new Step2ResignReceiver(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        // Only the back key passes the typed URL to h.c under directUrl, and the event still goes
        // on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // アカウント追加中入力したデータをキャッシュにする
            androidx.core.app.h.c("kunai_login_info_temp", "directUrl", getUrlText(), this);
        }

        return super.onKeyDown(keyCode, event);
    }

    // 接続確認の結果を保存し、接続種別に応じた次の画面へ進む
    void saveConnectionSettings(LinkTarget result) {
        // directUrl is reset first, so after a kind 2 result it stays empty and only remoteUrl
        // holds the typed URL.
        androidx.core.app.h.c("kunai_login_info_temp", "directUrl", "", this);
        if (result != null) {
            androidx.core.app.h.b("kunai_login_info_temp", "connection_new_type", result.getKind(), this);
            if (result.getKind() == 2) {
                androidx.core.app.h.c("kunai_login_info_temp", "remoteUrl", getUrlText(), this);
            } else if (result.getKind() != 4 && !result.isLocal()) {
                // Reached for kinds other than 2 and 4 that are not local; kind 4 or a local
                // result stores result.getPath() instead and also shows it in the field.
                androidx.core.app.h.c("kunai_login_info_temp", "directUrl", urlEditText.getText().toString(), this);
            } else {
                androidx.core.app.h.c("kunai_login_info_temp", "directUrl", result.getPath(), this);
                urlEditText.setText(result.getPath());
            }
        } else {
            androidx.core.app.h.b("kunai_login_info_temp", "connection_new_type", 1, this);
            androidx.core.app.h.c("kunai_login_info_temp", "directUrl", getUrlText(), this);
        }
        // Read after the field may have been replaced by the result path, so in that case it holds
        // the path, not the typed URL.
        androidx.core.app.h.c("kunai_login_info_temp", "URL_KUNAI_BROWSER", urlEditText.getText().toString(), this);
        // A null result counts as kind 1, which, like every kind other than 2 and 4, leads to
        // BaseConnectionStep3Custom with both verify flags false.
        int connectionType = result != null ? result.getKind() : 1;
        Intent intent;
        if (4 == connectionType) {
            intent = new Intent(this, BaseConnectionStep3Dotcom.class);
        } else if (2 == connectionType) {
            intent = new Intent(this, BaseConnectionStep3Remote.class);
        } else {
            intent = new Intent(this, BaseConnectionStep3Custom.class);
        }
        intent.putExtra("basic_verify_need", result != null && result.isEncrypted());
        intent.putExtra("cert_verify_need", result != null && result.isLocal());
        startActivity(intent);
    }
}
