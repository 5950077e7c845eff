/*
 * Custom connection screen that collects the login name and password, plus optional Basic
 * authentication, certificate-check and client-certificate settings. loadData fills the fields
 * from h.a lookups and opens the option area when the intent flags or the isSelfAuth lookup ask
 * for it. initViews attaches helper listeners to the option switch, the checkboxes and the file
 * area. The next button checks a ticked client certificate and then runs CustomStep3Task.
 * registerConnection passes every entry to h.b and h.c under kunai_login_info_temp, checks the
 * server with HttpAuthClient and hands a ScheduleItem to LoginInfoSync.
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
import com.cybozu.kunailite.base.auth.AuthResult;
import com.cybozu.kunailite.base.auth.HttpAuthClient;
import com.cybozu.kunailite.base.sync2.LoginInfoSync;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.ssl.SslContextFactory;

/**
 * カスタム接続条件設定画面クラスです。
 */
public class BaseConnectionStep3Custom extends BaseActivity implements
		View.OnClickListener {

	EditText loginNameEdit;

	EditText passwordEdit;

	private RelativeLayout optionSwitchArea;

	ImageView optionSwitchImage;

	LinearLayout expandArea;

	CheckBox basicAuthCheckBox;

	LinearLayout basicAuthUserArea;

	EditText basicAuthUserEdit;

	LinearLayout basicAuthPwArea;

	EditText basicAuthPwEdit;

	CheckBox selfAuthCheckBox;

	CheckBox clientCertCheckBox;

	LinearLayout clientCertArea;

	private RelativeLayout pfxFileArea;

	TextView pfxFileText;

	EditText clientCertPwEdit;

	LinearLayout optionDescriptionArea;

	private Button nextButton;

	/**
	 * True while the option area is open. It is set only by expandOptions and collapseOptions,
	 * which also swap the switch image and the description area.
	 */
	boolean expanded = false;

	/**
	 * Read from the launching intent in initListeners. When true, loadData ticks Basic
	 * authentication and refills its user and password fields.
	 */
	private boolean needBasicVerify;

	/**
	 * Read from the launching intent in initListeners. When true, loadData ticks the client
	 * certificate and refills its file and password.
	 */
	private boolean needCertVerify;

	// オプション領域を閉じる
	static void collapseOptions(BaseConnectionStep3Custom custom) {
		custom.optionSwitchImage.setImageResource(R.drawable.negosiation_detail_close);
		custom.expandArea.setVisibility(View.GONE);
		custom.optionDescriptionArea.setVisibility(View.VISIBLE);
		custom.expanded = false;
	}

	@Override
	protected void initListeners() {
		// 認証が必要かどうかを転送データから取得する。
		Intent intent = getIntent();
		// Both flags fall back to false when the extra is absent, so a plain launch opens the
		// option area only when the isSelfAuth lookup returns 1.
		needBasicVerify = intent.getBooleanExtra("basic_verify_need", false);
		needCertVerify = intent.getBooleanExtra("cert_verify_need", false);
	}

	/** ファイル選択画面からの返却結果の処理。 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, another request code or a null intent leaves the previously shown
		// file text unchanged.
		if (resultCode == RESULT_OK && requestCode == 9 && data != null) {
			String fileName = data.getStringExtra("fileName");
			pfxFileText.setText(fileName);
		}
	}

	public void onClick(View v) {

		// This starts as true, so with the client certificate unticked no check runs and the task
		// always starts.
		boolean isAllGood = true;
		if (v.getId() == R.id.conn3cus_btn_next) {

			if (clientCertCheckBox.isChecked()) {
				// クライアント証明書のチェック
				String pfxUri = pfxFileText.getText().toString();
				String password = clientCertPwEdit.getText().toString();
				// When h.e returns true for the password, h.a gets the password-empty message and
				// the task is not started. Basic authentication fields get no check before the
				// task starts.
				if (androidx.core.app.h.e(password)) {
					androidx.core.app.h.a((Context) this, getString(R.string.browser_validate_error_password_empty));
					isAllGood = false;
				} else {
					// The PFX path is read from the displayed text, so the file checked is
					// whatever onActivityResult or loadData last placed there.
					isAllGood = SslContextFactory.isCertificateValid(this,
							pfxUri, password);
				}
			}

			// 入力チェックに問題がない場合、接続処理を開始する。
			if (isAllGood) {
				new CustomStep3Task(this, this, null).execute();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerActionReceiver(new Step3ResignReceiver(this));
	}

	@Override
	protected void initPresenter() {
		setContentView(R.layout.base_bs_conn_step3_custom);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 戻るキーが押された場合の処理
			// Code 2 makes saveLoginInfo pass only the login name and password. The key event
			// still goes on to the superclass.
			saveLoginInfo(2);
		}
		return super.onKeyDown(keyCode, event);
	}

	// ログイン情報をファイルに保存する
	private void saveLoginInfo(int updateCode) {

		// The login name and password are passed for every updateCode. Only code 2 stops after
		// them, so any other value, such as the 1 from registerConnection, also passes the
		// connection mode and all option values.
		androidx.core.app.h.c("kunai_login_info_temp",
				"login_name", loginNameEdit.getText().toString(),
				BaseConnectionStep3Custom.this);
		androidx.core.app.h.c("kunai_login_info_temp",
				"password", passwordEdit.getText().toString(),
				BaseConnectionStep3Custom.this);
		// 戻るボタン押下の場合は、ここまで
		if (updateCode == 2) {
			return;
		}
		// connectionMode is always given 0 on this screen.
		androidx.core.app.h.b("kunai_login_info_temp",
				"connectionMode", 0, BaseConnectionStep3Custom.this);
		androidx.core.app.h.b("kunai_login_info_temp",
				"isBasicAuth",
				basicAuthCheckBox.isChecked() ? 1 : 0,
				BaseConnectionStep3Custom.this);
		// With Basic unticked, the authUser and authPassword calls are skipped entirely rather
		// than given empty strings.
		if (basicAuthCheckBox.isChecked()) {
			androidx.core.app.h.c(
					"kunai_login_info_temp",
					"authUser",
					basicAuthUserEdit.getText().toString(),
					BaseConnectionStep3Custom.this);
			androidx.core.app.h.c("kunai_login_info_temp",
					"authPassword", basicAuthPwEdit
							.getText().toString(),
					BaseConnectionStep3Custom.this);
		}
		androidx.core.app.h.b("kunai_login_info_temp",
				"isSelfAuth",
				selfAuthCheckBox.isChecked() ? 1 : 0,
				BaseConnectionStep3Custom.this);
		androidx.core.app.h.b("kunai_login_info_temp",
				"PROFILE_IS_CLIENT_CERT",
				clientCertCheckBox.isChecked() ? 1 : 0,
				BaseConnectionStep3Custom.this);
		// Unlike the Basic keys, the three certificate keys receive empty strings when the box is
		// unticked. PROFILE_PFX_FILE and PROFILE_PFX_FILE_PATH_DISPLAY both get the same displayed
		// text.
		androidx.core.app.h.c(
				"kunai_login_info_temp",
				"PROFILE_PFX_FILE",
				clientCertCheckBox.isChecked() ? pfxFileText.getText()
						.toString() : "",
				BaseConnectionStep3Custom.this);
		androidx.core.app.h.c(
				"kunai_login_info_temp",
				"PROFILE_PFX_FILE_PATH_DISPLAY",
				clientCertCheckBox.isChecked() ? pfxFileText.getText()
						.toString() : "",
				BaseConnectionStep3Custom.this);
		androidx.core.app.h.c(
				"kunai_login_info_temp",
				"PROFILE_PFX_PASSWORD",
				clientCertCheckBox.isChecked() ? clientCertPwEdit.getText()
						.toString() : "",
				BaseConnectionStep3Custom.this);
	}

	/**
	 * loadData calls this when any of its three conditions holds.
	 */
	final void expandOptions() {
		optionSwitchImage.setImageResource(R.drawable.negosiation_detail_open);
		expandArea.setVisibility(View.VISIBLE);
		optionDescriptionArea.setVisibility(View.GONE);
		expanded = true;
	}

	@Override
	protected void initViews() {

		// Every lookup here targets base_bs_conn_step3_custom, so initPresenter must have set that
		// layout first.
		loginNameEdit = findViewById(R.id.conn3cus_editText_user);
		passwordEdit = findViewById(R.id.conn3cus_editText_user_pwd);
		optionSwitchArea = findViewById(R.id.conn3cus_option_switch_area);
		optionSwitchImage = findViewById(R.id.conn3cus_option_switch_img);


		expandArea = findViewById(R.id.conn3cus_expand_area);
		basicAuthCheckBox = findViewById(R.id.conn3cus_cbx_basic_auth);
		basicAuthUserArea = findViewById(R.id.conn3cus_basic_auth_user_area);
		basicAuthUserEdit = findViewById(R.id.conn3cus_editText_basic_auth_user);
		basicAuthPwArea = findViewById(R.id.conn3cus_basic_auth_pw_area);
		basicAuthPwEdit = findViewById(R.id.conn3cus_editText_basic_auth_pw);
		selfAuthCheckBox = findViewById(R.id.conn3cus_cbx_self_auth);
		clientCertCheckBox = findViewById(R.id.conn3cus_cbx_client_cert);
		clientCertArea = findViewById(R.id.conn3cus_client_cert_area);
		pfxFileArea = findViewById(R.id.conn3cus_area_pfx_file);
		pfxFileText = findViewById(R.id.conn3cus_pfx_file_text);
		clientCertPwEdit = findViewById(R.id.conn3cus_client_cert_pw);
		optionDescriptionArea = findViewById(R.id.conn3cus_option_description_area);

		nextButton = findViewById(R.id.conn3cus_btn_next);
		// Only the next button uses this class's onClick. The other controls get helper listeners
		// that are given this activity.
		nextButton.setOnClickListener(this);
		optionSwitchArea.setOnClickListener(new CustomStep3ClickListener(this));
		// Basic uses a click listener, which a programmatic setChecked does not fire, so loadData
		// shows the Basic areas itself.
		basicAuthCheckBox
				.setOnClickListener(new CustomAdvancedToggleListener(this));
		// A checked-change listener also fires on setChecked, so loadData's setChecked(true)
		// reaches CustomCheckedListener as well.
		clientCertCheckBox.setOnCheckedChangeListener(new CustomCheckedListener(this));
		pfxFileArea.setOnClickListener(new CustomNextClickListener(this));
	}

	@Override
	protected void loadData() {

		// h.a is given 1 along with the isSelfAuth key. The flag is true only when the result is
		// exactly 1, so any other value leaves the box unticked and the area closed.
		boolean isSelfAuth = (androidx.core.app.h.a("isSelfAuth",
				1, this) == 1);

		// The certificate check alone is enough to open the option area, so its restored checkbox
		// is visible. With none of the three, the Basic and certificate fields are neither shown
		// nor refilled.
		if (needBasicVerify || needCertVerify || isSelfAuth) {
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
				// This also fires CustomCheckedListener, and the certificate area is still made
				// visible directly.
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
		// This is set after the option-area decision that used the same value, so both agree.
		selfAuthCheckBox.setChecked(isSelfAuth);
	}

	// ログイン情報を保存し、接続を確認したうえで接続情報を登録する
	static void registerConnection(BaseConnectionStep3Custom custom) throws KunaiException {
		// saveLoginInfo(1) runs before the lookups below, which use the same names for directUrl,
		// PROFILE_PFX_FILE and PROFILE_PFX_PASSWORD.
		custom.saveLoginInfo(1);
		String directUrl = androidx.core.app.h.a("kunai_login_info_temp",
				"directUrl", "", custom);
		// The URL comes from the kunai_login_info_temp lookup, not from any view on this screen.
		HttpAuthClient checker = new HttpAuthClient(directUrl);
		if (custom.basicAuthCheckBox.isChecked()) {
			checker.setBasicAuth(custom.basicAuthUserEdit.getText().toString(),
					custom.basicAuthPwEdit.getText().toString());
		}
		if (custom.clientCertCheckBox.isChecked()) {
			checker.setClientCertificate(
					androidx.core.app.h.a("PROFILE_PFX_FILE", "", custom),
					androidx.core.app.h.a("PROFILE_PFX_PASSWORD", "", custom));
		}
		// Any server certificate is trusted exactly when the certificate check is unticked (stored
		// isSelfAuth 0), as every later connection reads the stored value.
		checker.setTrustAll(!custom.selfAuthCheckBox.isChecked());
		// Nothing here catches KunaiException, so a failure on this path reaches the caller before
		// LoginInfoSync runs.
		AuthResult result = checker.authenticate();
		// The profile reuses ScheduleItem fields. Path and ownerName hold the login name and
		// password, and schemaVersion holds the certificate-check flag. Color, subject and location
		// hold Basic, and priority, notes and summary hold the client certificate.
		ScheduleItem modelData = new ScheduleItem();
		modelData.setParentId(androidx.core.app.h.a("kunai_login_info_temp",
				"directUrl", "", custom));
		modelData.setPath(custom.loginNameEdit.getText().toString());
		modelData.setOwnerName(custom.passwordEdit.getText().toString());
		modelData.setSchemaVersion(custom.selfAuthCheckBox.isChecked() ? 1 : 0);
		modelData.setColor(custom.basicAuthCheckBox.isChecked() ? 1 : 0); // Basic
		// subject and location carry the typed Basic text even when color is 0. notes and summary
		// likewise carry certificate text when priority is 0.
		modelData.setSubject(custom.basicAuthUserEdit.getText().toString()); // Basic
		modelData.setLocation(custom.basicAuthPwEdit.getText().toString()); // Basic
		modelData.setPriority(custom.clientCertCheckBox.isChecked() ? 1 : 0);// クライアント
		modelData.setNotes(custom.pfxFileText.getText().toString()); // クライアント
		modelData.setSummary(custom.clientCertPwEdit.getText().toString()); // クライアント
		ConnectionType connectionType = ConnectionType.DIRECT;
		modelData.setRepeatCount(0);
		// 接続確認の結果に応じて接続種別を設定する
		if (result.status == 1) {
			androidx.core.app.h.b("kunai_login_info_temp",
					"connection_new_type", 4, custom);
		}
		LoginInfoSync profileLogic = new LoginInfoSync(custom);
		profileLogic.storeWsdl(modelData);
		// The services are stored before the login is checked, both from the same modelData.
		profileLogic.loadLoginInfo(modelData);
	}
}
