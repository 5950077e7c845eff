/*
 * Screen where the user chooses between using GPS and a stored location name. loadData reads the
 * user settings into gpsEnabled and selectedLocation and mirrors them in the checkbox and label.
 * onPause writes both fields back, and onResume calls loadData again, so a name saved by the
 * search screen while this one was paused is shown on return.
 */
package com.cybozu.kunailite;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

/**
 * 位置情報設定画面 クラス
 */
public class KunaiLocationActivity extends BaseActivity {

	/** 位置情報使用のCheckBox */
	CheckBox gpsCheckBox;
	/** 位置情報リストレイアウト */
	LinearLayout locationListLayout;
	/** GPSレイアウト */
	private LinearLayout gpsLayout;
	/** 選択した位置情報保存単位 */
	TextView selectedText;
	/** GPS情報使用しているかチェック */
	boolean gpsEnabled;
	/** 選択した位置情報を保存する */
	String selectedLocation;

	/** 位置情報検索画面を開く */
	void startSearchActivity() {
		startActivity(new Intent(this, KunaiLocationSearchActivity.class));
	}

	/** GPS使用有無に応じて表示を切り替える */
	void updateGpsState(boolean useGps) {
		// While GPS is in use the list can't be tapped and the label is blanked; turning GPS off
		// shows selectedLocation again.
		locationListLayout.setEnabled(!useGps);
		selectedText.setText(useGps ? "" : selectedLocation);
	}

	@Override
	protected final void initViews() {
		gpsCheckBox = (CheckBox) findViewById(R.id.app_loc_gps_use);
		locationListLayout = (LinearLayout) findViewById(R.id.app_loc_list_layout);
		gpsLayout = (LinearLayout) findViewById(R.id.app_loc_gps_layout);
		selectedText = (TextView) findViewById(R.id.app_loc_selected);
		// Each listener is given this activity.
		gpsCheckBox.setOnCheckedChangeListener(new GpsCheckedListener(this));
		// 位置情報選択結果場合リスナ
		locationListLayout.setOnClickListener(new LocationListClickListener(this));
		gpsLayout.setOnClickListener(new ToggleClickListener(this));
	}

	@Override
	protected final void initListeners() {
		// 処理なし
	}

	@Override
	protected final void initPresenter() {
		// 初期化処理
		setContentView(R.layout.app_location_setting);
	}

	@Override
	protected final void loadData() {
		// gpsEnabled comes from the settings item's checked flag and the location name from its
		// memo.
		ScheduleItem config = KunaiCommonUtil.loadUserSettings(getApplicationContext());
		gpsEnabled = config.isChecked();
		selectedLocation = config.getMemo();
		if (gpsEnabled) {
			gpsCheckBox.setChecked(true);
			selectedText.setText("");
		} else {
			gpsCheckBox.setChecked(false);
			selectedText.setText(selectedLocation);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 今回の設定を保存
		ScheduleItem config = KunaiCommonUtil.loadUserSettings(getApplicationContext());
		// Settings are reloaded and only memo and checked flag are overwritten, so the stored
		// item's other fields keep their values.
		config.setMemo(selectedLocation);
		config.setChecked(gpsEnabled);
		KunaiCommonUtil.saveSystemSettings(this, config);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up a location written by KunaiLocationSearchActivity.
		loadData();
	}

}
