/*
 * Shared step 3 of connection setup: a URL field, a Next button, and an optional client
 * certificate given as a PFX file plus password. Subclasses supply the layout and extend loadData,
 * saveTempSettings and createProfile. The chosen PFX path comes back from the file explorer
 * through onActivityResult. On Next, a checked certificate box must pass the password check and
 * SslContextFactory.isCertificateValid before ConnectTask is started; doConnect is the abstract
 * hook that subclasses fill in. Back saves the temporary settings.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.LoginInfoSync;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.activity.FileExplorerActivity;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.ssl.SslContextFactory;

/**
 * 接続先登録画面（3／3）（クライアント証明書入力）(共通) 拡張クラス
 */
public abstract class BaseConnectionStep3 extends BaseActivity implements View.OnClickListener {

	/** URLドメインテキストフィールド */
	private EditText urlField;
	/** 次へボタン */
	private Button nextButton;
	/** クライアント証明書入力チェックボックス */
	protected CheckBox clientCertCheckBox;
	/** クライアント証明書入力Text */
	protected TextView clientCertTitle;
	/** クライアント証明書入力領域 */
	LinearLayout clientCertLayout;
	/** PFXファイル選択 */
	private RelativeLayout pfxFileLayout;
	/** PFXファイル内容 */
	protected TextView pfxFileText;
	/** クライアント証明書パスワード */
	protected EditText clientCertPassword;

	/**
	 * onActivityResult accepts only results carrying this code.
	 */
	private final int requestCode = 9;

	/** PFXファイル選択画面を開く */
	void openPfxFileExplorer() {
		Bundle bundle = new Bundle();
		bundle.putString("KEY_FILE_SUFFIX", "pfx");
		bundle.putBoolean("IsCheckLogin", false);
		androidx.core.app.h.a(this, FileExplorerActivity.class, bundle);
	}

	/** ログイン情報入力画面へ進む */
	void startNextStep() {
		androidx.core.app.h.a(this, BaseConnectionStep4.class);
	}

	@Override
	protected void initViews() {
		urlField = (EditText) findViewById(R.id.bs_url);
		// 次へボタン設定
		nextButton = (Button) findViewById(R.id.bs_btn_next);
		nextButton.setOnClickListener(this);

		clientCertCheckBox = (CheckBox) findViewById(R.id.bs_cbx_client_cert);
		clientCertTitle = (TextView) findViewById(R.id.bs_cbx_client_cert_title);
		clientCertLayout = (LinearLayout) findViewById(R.id.bs_conn_client_cert_lay);
		pfxFileLayout = (RelativeLayout) findViewById(R.id.bs_conn_pfx_file_lay);
		pfxFileText = (TextView) findViewById(R.id.bs_conn_pfx_file_text);
		clientCertPassword = (EditText) findViewById(R.id.bs_client_cert_password);

		clientCertCheckBox.setOnCheckedChangeListener(new ClientCertCheckedListener(this));
		pfxFileLayout.setOnClickListener(new PfxFileClickListener(this));
	}

	@Override
	protected void loadData() {
		// 前入力時に入力したpfxファイルの内容を表示
		pfxFileText.setText(androidx.core.app.h.a("PROFILE_PFX_FILE_PATH_DISPLAY", "", this));
		clientCertPassword.setText(androidx.core.app.h.a("PROFILE_PFX_PASSWORD", "", this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// A result needs RESULT_OK, the matching code and non-null data; a cancelled pick leaves
		// the shown path unchanged.
		if (resultCode == RESULT_OK && requestCode == this.requestCode
				&& data != null) {
			String pfxFileName = data.getStringExtra("fileName");
			pfxFileText.setText(pfxFileName);
		}
	}

	@Override
	protected final void initListeners() {
		// 処理なし
	}

	protected void saveTempSettings() {
		// With the certificate box unchecked, path and password are stored as empty strings,
		// overwriting earlier values.
		androidx.core.app.h.c("kunai_login_info_temp",
				"PROFILE_PFX_FILE",
				clientCertCheckBox.isChecked() ? pfxFileText
						.getText().toString() : "", this);
		// The same path is written under both PROFILE_PFX_FILE and the display key.
		androidx.core.app.h.c("kunai_login_info_temp",
				"PROFILE_PFX_FILE_PATH_DISPLAY",
				clientCertCheckBox.isChecked() ? pfxFileText.getText().toString() : "",
						this);
		androidx.core.app.h.c("kunai_login_info_temp",
				"PROFILE_PFX_PASSWORD",
				clientCertCheckBox.isChecked() ? clientCertPassword
						.getText().toString() : "", this);
		// The URL is saved whatever the checkbox state.
		androidx.core.app.h.c("kunai_login_info_temp",
				"URL_KUNAI_BROWSER", urlField
						.getText().toString(), this);
	}

	protected ScheduleItem createProfile() {
		ScheduleItem result = new ScheduleItem();
		result.setParentId(urlField.getText().toString());
		return result;
	}

	protected final void saveAndConnect() throws KunaiException {
		// Saving first keeps the entered values stored even if storeWsdl throws.
		saveTempSettings();
		LoginInfoSync connector = new LoginInfoSync(this);
		// createProfile is overridable, so each subclass's added fields are included.
		connector.storeWsdl(createProfile());
	}

	/**
	 * @return ユーザーが入力した接続先URL
	 */
	protected final String getUrl() {
		// Returns an empty string before initViews has found the field.
		return urlField == null ? "" : urlField.getText().toString();
	}

	/**
	 * @param url
	 *            画面に表示する接続先URL
	 */
	protected final void setUrl(String url) {
		urlField.setText(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back saves the inputs and then continues to the default handling.
		case KeyEvent.KEYCODE_BACK:
			saveTempSettings();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bs_btn_next:
			// クライアント証明書入力済み場合
			boolean errorFlg = true; // 入力OKフラグ
			// Validation runs only with the certificate box checked; otherwise Next goes straight
			// to ConnectTask.
			if (clientCertCheckBox.isChecked()) {
				// PFXファイルとパスワードを取得
				String pfxFilePath = pfxFileText.getText().toString();
				String pfxPassword = clientCertPassword.getText().toString();
				if (androidx.core.app.h.e(pfxPassword)) {
					// 表示メッセージを作成
					// 「パスワードが入力されていません。」
					String dispMsg = this
							.getString(R.string.browser_validate_error_password_empty);
					// エラーメッセージを出力
					androidx.core.app.h.a((Context) this, dispMsg);
					errorFlg = false;
				} else if (!SslContextFactory.isCertificateValid(this, pfxFilePath, pfxPassword)) {
					// No message is built here when the certificate check fails.
					errorFlg = false;
				}
			}
			// ConnectTask is created only when every check above passed, one new task per click.
			if (errorFlg) {
				ConnectTask connTask = new ConnectTask(this, this);
				connTask.execute();
			}
			break;
		}
	}

	/**
	 * @return 接続先URLが未入力ならtrue
	 */
	protected boolean isUrlEmpty() {
		return androidx.core.app.h.e(urlField.getText().toString());
	}

	/**
	 * 実際に接続を呼び出すメソッドを実装する。
	 */
	protected abstract void doConnect() throws KunaiException;
}
