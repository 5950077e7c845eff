/*
 * Dotcom connection screen with the same login, Basic and client-certificate fields as the custom
 * screen, but without a certificate-check box. loadData opens the option area only when the intent
 * asks for Basic or certificate verification. The next button checks a ticked client certificate
 * before running DotcomStep3Task. registerConnection passes every entry to h.b and h.c under
 * kunai_login_info_temp, including isSelfAuth 0. It then gives LoginInfoSync two ScheduleItem
 * objects from buildConnectionInfo, with no HttpAuthClient check.
 */
package com.cybozu.kunailite.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.LoginInfoSync;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.ssl.SslContextFactory;

/**
 * Dotcom接続条件設定画面クラスです。
 */
public class BaseConnectionStep3Dotcom extends BaseActivity implements
		View.OnClickListener {
	private EditText loginNameEdit;
	EditText passwordEdit;

	private RelativeLayout optionSwitchArea;

	ImageView optionSwitchImage;

	LinearLayout expandArea;

	CheckBox basicAuthCheckBox;

	LinearLayout basicAuthUserArea;

	private EditText basicAuthUserEdit;

	LinearLayout basicAuthPwArea;

	private EditText basicAuthPwEdit;

	private CheckBox clientCertCheckBox;

	LinearLayout clientCertArea;

	private RelativeLayout pfxFileArea;

	private TextView pfxFileText;

	private EditText clientCertPwEdit;

	LinearLayout optionDescriptionArea;

	private Button nextButton;

	/**
	 * True while the option area is open. It is set only by expandOptions and collapseOptions.
	 */
	boolean expanded = false;

	/**
	 * Taken from the basic_verify_need extra. When true, loadData ticks Basic and refills its
	 * fields.
	 */
	private boolean needBasicVerify;

	/**
	 * Taken from the cert_verify_need extra. When true, loadData ticks the client certificate and
	 * refills its file and password.
	 */
	private boolean needCertVerify;

	// オプション領域を閉じる
	static void collapseOptions(BaseConnectionStep3Dotcom dotcom) {
		dotcom.optionSwitchImage.setImageResource(R.drawable.negosiation_detail_close);
		dotcom.expandArea.setVisibility(View.GONE);
		dotcom.optionDescriptionArea.setVisibility(View.VISIBLE);
		dotcom.expanded = false;
	}

	@Override
	protected void initListeners() {
		// 認証が必要かどうかを転送データから取得する。
		Intent intent = getIntent();
		// Both fall back to false. With neither set, no stored value opens the option area on this
		// screen.
		needBasicVerify = intent.getBooleanExtra("basic_verify_need", false);
		needCertVerify = intent.getBooleanExtra("cert_verify_need", false);
	}

	/** ファイル選択画面からの返却結果の処理。 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 9 with RESULT_OK and a non-null intent replaces the shown file name.
		if (resultCode == RESULT_OK && requestCode == 9 && data != null) {
			String fileName = data.getStringExtra("fileName");
			pfxFileText.setText(fileName);
		}
	}

	public void onClick(View v) {

		// This starts as true, so with the certificate unticked DotcomStep3Task always starts.
		boolean isAllGood = true;
		if (v.getId() == R.id.conn3dotcom_btn_next) {

			if (clientCertCheckBox.isChecked()) {
				// クライアント証明書のチェック
				String pfxUri = pfxFileText.getText().toString();
				String password = clientCertPwEdit.getText().toString();
				// When h.e returns true for the password, h.a gets the password-empty message and
				// nothing starts. Otherwise SslContextFactory's verdict on the shown path and
				// password decides.
				if (androidx.core.app.h.e(password)) {
					androidx.core.app.h.a((Context) this, getString(R.string.browser_validate_error_password_empty));
					isAllGood = false;
				} else {
					isAllGood = SslContextFactory.isCertificateValid(this,
							pfxUri, password);
				}
			}

			// 入力チェックに問題がない場合、接続処理を開始する。
			if (isAllGood) {
				// Basic authentication fields get no check before this task starts.
				new DotcomStep3Task(this, this, null).execute();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerActionReceiver(new DotcomResignReceiver(this));
	}

	@Override
	protected void initPresenter() {
		setContentView(R.layout.base_bs_conn_step3_dotcom);
	}

	/**
	 * This overrides Activity.onKeyDown without the annotation. Back passes only the login name
	 * and password (code 2), then the event continues to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 戻るキーが押された場合の処理
			saveLoginInfo(2);
		}
		return super.onKeyDown(keyCode, event);
	}

	final void expandOptions() {
		optionSwitchImage.setImageResource(R.drawable.negosiation_detail_open);
		expandArea.setVisibility(View.VISIBLE);
		optionDescriptionArea.setVisibility(View.GONE);
		expanded = true;
	}

	// ログイン情報をファイルに保存する
	protected void saveLoginInfo(int updateCode) {
		// The login name and password are passed for every code. Code 2 stops after them, while
		// code 1 from registerConnection continues through all option keys.
		androidx.core.app.h.c("kunai_login_info_temp",
				"login_name", loginNameEdit.getText().toString(),
				BaseConnectionStep3Dotcom.this);
		androidx.core.app.h.c("kunai_login_info_temp",
				"password", passwordEdit.getText().toString(),
				BaseConnectionStep3Dotcom.this);
		// 戻るボタン押下の場合は、ここまで
		if (updateCode == 2) {
			return;
		}
		// connectionMode is always given 0, as on the custom screen.
		androidx.core.app.h.b("kunai_login_info_temp",
				"connectionMode", 0, BaseConnectionStep3Dotcom.this);
		androidx.core.app.h.b("kunai_login_info_temp",
				"isBasicAuth",
				basicAuthCheckBox.isChecked() ? 1 : 0,
				BaseConnectionStep3Dotcom.this);
		// With Basic unticked, the authUser and authPassword calls are skipped rather than given
		// empty strings.
		if (basicAuthCheckBox.isChecked()) {
			androidx.core.app.h.c(
					"kunai_login_info_temp",
					"authUser",
					basicAuthUserEdit.getText().toString(),
					BaseConnectionStep3Dotcom.this);
			androidx.core.app.h.c("kunai_login_info_temp",
					"authPassword", basicAuthPwEdit
							.getText().toString(),
					BaseConnectionStep3Dotcom.this);
		}
		androidx.core.app.h.b("kunai_login_info_temp",
				"PROFILE_IS_CLIENT_CERT",
				clientCertCheckBox.isChecked() ? 1 : 0,
				BaseConnectionStep3Dotcom.this);
		// The three certificate keys receive empty strings when the box is unticked. The file and
		// display keys both get the same shown text.
		androidx.core.app.h.c(
				"kunai_login_info_temp",
				"PROFILE_PFX_FILE",
				clientCertCheckBox.isChecked() ? pfxFileText.getText()
						.toString() : "",
				BaseConnectionStep3Dotcom.this);
		androidx.core.app.h.c(
				"kunai_login_info_temp",
				"PROFILE_PFX_FILE_PATH_DISPLAY",
				clientCertCheckBox.isChecked() ? pfxFileText.getText()
						.toString() : "",
				BaseConnectionStep3Dotcom.this);
		androidx.core.app.h.c(
				"kunai_login_info_temp",
				"PROFILE_PFX_PASSWORD",
				clientCertCheckBox.isChecked() ? clientCertPwEdit.getText()
						.toString() : "",
				BaseConnectionStep3Dotcom.this);
		// 自己認証は常に無効として保存する
		androidx.core.app.h.b("kunai_login_info_temp",
				"isSelfAuth", 0,
				BaseConnectionStep3Dotcom.this);
	}


	@Override
	protected void initViews() {
		// Every lookup here targets base_bs_conn_step3_dotcom, so initPresenter must have set that
		// layout first.
		loginNameEdit = findViewById(R.id.conn3dotcom_editText_user);
		passwordEdit = findViewById(R.id.conn3dotcom_editText_user_pwd);
		optionSwitchArea = findViewById(R.id.conn3dotcom_option_switch_area);
		optionSwitchImage = findViewById(R.id.conn3dotcom_option_switch_img);


		expandArea = findViewById(R.id.conn3dotcom_expand_area);
		basicAuthCheckBox = findViewById(R.id.conn3dotcom_cbx_basic_auth);
		basicAuthUserArea = findViewById(R.id.conn3dotcom_basic_auth_user_area);
		basicAuthUserEdit = findViewById(R.id.conn3dotcom_editText_basic_auth_user);
		basicAuthPwArea = findViewById(R.id.conn3dotcom_basic_auth_pw_area);
		basicAuthPwEdit = findViewById(R.id.conn3dotcom_editText_basic_auth_pw);
		clientCertCheckBox = findViewById(R.id.conn3dotcom_cbx_client_cert);
		clientCertArea = findViewById(R.id.conn3dotcom_client_cert_area);
		pfxFileArea = findViewById(R.id.conn3dotcom_area_pfx_file);
		pfxFileText = findViewById(R.id.conn3dotcom_pfx_file_text);
		clientCertPwEdit = findViewById(R.id.conn3dotcom_client_cert_pw);
		optionDescriptionArea = findViewById(R.id.conn3dotcom_option_description_area);

		nextButton = findViewById(R.id.conn3dotcom_btn_next);
		nextButton.setOnClickListener(this);
		optionSwitchArea
				.setOnClickListener(new DotcomAdvancedClickListener(this));
		// Programmatic setChecked does not fire this click listener, so loadData shows the Basic
		// areas itself.
		basicAuthCheckBox
				.setOnClickListener(new DotcomToggleClickListener(this));
		// Because this is a checked-change listener, loadData's setChecked(true) also reaches
		// DotcomCheckedListener.
		clientCertCheckBox.setOnCheckedChangeListener(new DotcomCheckedListener(this));
		pfxFileArea.setOnClickListener(new DotcomNextClickListener(this));
	}

	@Override
	protected void loadData() {

		// There is no isSelfAuth condition here. Without either intent flag, the Basic and
		// certificate fields are neither shown nor refilled.
		if (needBasicVerify || needCertVerify) {
			expandOptions();
			if (needBasicVerify) {
				basicAuthCheckBox.setChecked(true);
				basicAuthUserArea.setVisibility(View.VISIBLE);
				basicAuthPwArea.setVisibility(View.VISIBLE);
				basicAuthUserEdit.setText(androidx.core.app.h.a(
						"authUser",
						"", this));
				basicAuthPwEdit
						.setText(androidx.core.app.h.a(
								"authPassword",
								"", this));
			}

			if (needCertVerify) {
				clientCertCheckBox.setChecked(true);
				clientCertArea.setVisibility(View.VISIBLE);
				pfxFileText.setText(androidx.core.app.h.a(
						"PROFILE_PFX_FILE_PATH_DISPLAY",
						"", this));
				clientCertPwEdit.setText(androidx.core.app.h.a(
						"PROFILE_PFX_PASSWORD",
						"", this));
			}
		}

		// The login name and password are refilled regardless of the flags.
		loginNameEdit.setText(androidx.core.app.h.a(
				"login_name", "", this));
		passwordEdit.setText(androidx.core.app.h.a(
				"password", "", this));
	}

	/**
	 * 接続情報を作成します。
	 * 
	 * @return 接続情報
	 */
	protected ScheduleItem buildConnectionInfo() {
		// The object is rebuilt from the current views and the directUrl lookup on every call, so
		// two calls give equal but separate objects.
		ScheduleItem modelData = new ScheduleItem();
		modelData
				.setParentId(androidx.core.app.h.a("kunai_login_info_temp", "directUrl", "", this));
		modelData.setPath(loginNameEdit.getText().toString());
		modelData.setOwnerName(passwordEdit.getText().toString());
		// schemaVersion is fixed at 0, matching the isSelfAuth 0 that saveLoginInfo passes. path
		// and ownerName carry the login name and password.
		modelData.setSchemaVersion(0);
		// subject and location carry the typed Basic text even when color is 0. notes and summary
		// likewise carry certificate text when priority is 0.
		modelData.setColor(basicAuthCheckBox.isChecked() ? 1 : 0); // Basic
		modelData.setSubject(basicAuthUserEdit.getText().toString()); // Basic
		modelData.setLocation(basicAuthPwEdit.getText().toString()); // Basic
		modelData.setPriority(clientCertCheckBox.isChecked() ? 1 : 0);// クライアント
		modelData.setNotes(pfxFileText.getText().toString()); // クライアント
		modelData.setSummary(clientCertPwEdit.getText().toString()); // クライアント
		ConnectionType connectionType = ConnectionType.DIRECT;
		modelData.setRepeatCount(0);
		return modelData;
	}

	// ログイン情報を保存し、接続情報を登録する
	static void registerConnection(BaseConnectionStep3Dotcom dotcom) throws KunaiException {
		// saveLoginInfo(1) runs first, so directUrl and every option key are passed before
		// buildConnectionInfo looks up directUrl. Any KunaiException reaches the caller uncaught.
		dotcom.saveLoginInfo(1);
		LoginInfoSync profileLogic = new LoginInfoSync(dotcom);
		// buildConnectionInfo is called once for the services and once for the login. Both
		// objects are built from the same view state, so they carry the same values.
		profileLogic.storeWsdl(dotcom.buildConnectionInfo());
		profileLogic.loadLoginInfo(dotcom.buildConnectionInfo());
	}
}
