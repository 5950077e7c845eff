/*
 * Lets the user type a location with autocomplete from the provincecodes raw resource, and saves
 * it only if it matches an entry. loadData prefills the text with the stored memo, reads the
 * resource into results and binds it to the dropdown. onClick compares the typed text against
 * results ignoring case, then either writes it to the settings memo and finishes, or shows an
 * alert.
 */
package com.cybozu.kunailite;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 位置情報検索画面 クラス
 */
public class KunaiLocationSearchActivity extends BaseActivity implements
        View.OnClickListener {

    /** 位置情報検索用テキストフィールド */
    private AutoCompleteTextView searchText;
    /** 位置情報検索用ボタン */
    private Button searchButton;
    /** 地域情報リスト */
    private List results = new ArrayList();

    @Override
    protected final void initViews() {
        searchText = (AutoCompleteTextView) findViewById(R.id.search_text);
        searchButton = (Button) findViewById(R.id.search_ok_btn);
        searchButton.setOnClickListener(this);
    }

    @Override
    protected final void initListeners() {
        // 処理なし
    }

    @Override
    protected final void loadData() {
        ScheduleItem config = KunaiCommonUtil.loadUserSettings(getApplicationContext());
        String location = config.getMemo();
        searchText.setText(location);

        try {
            // If reading fails, results keeps its earlier value (empty at first), so the dropdown
            // offers nothing; the error is only logged.
            results = loadProvinceCodes();
            if (results != null && results.size() > 0) {
                // The first line of the resource is dropped, e.g. 48 lines leave 47 choices; the
                // size check keeps remove(0) from throwing on an empty file.
                results.remove(0);
            }
        } catch (IOException ex) {
            Log.w("kunai.error", ex.toString(), ex);
        }

        // 位置情報下拉リスト作成
        final ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_dropdown_item_1line, results);

        // Suggestions appear after a single typed character.
        searchText.setThreshold(1);
        searchText.setAdapter(adapter);
    }

    @Override
    protected final void initPresenter() {
        // 初期化処理
        setContentView(R.layout.app_location_search);
    }

    /**
     * 都道府県コード一覧を読み込む
     */
    private List loadProvinceCodes() throws IOException {
        final List result = new ArrayList();
        final InputStream in = getResources().openRawResource(
                R.raw.provincecodes);
        final BufferedReader reader = new BufferedReader(
                new InputStreamReader(in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line loses its first and last character, e.g. a seven-character line keeps
                // the five between; lines must have at least two characters or substring throws.
                result.add(line.substring(1, line.length() - 1));
            }
        } finally {
            // Closing the reader also closes the raw resource stream, even when a read fails.
            reader.close();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_ok_btn:
            // 入力内容をチェック
            boolean isExist = false;
            String searchStr = searchText.getText().toString();
            // Whole-text match ignoring case: "tokyo" matches "Tokyo", but a prefix or a trailing
            // space does not.
            for (int i = 0; i < results.size(); i++) {
                if (((String) results.get(i)).equalsIgnoreCase(searchStr)) {
                    isExist = true;
                    break;
                }
            }
            if (isExist) {
                // 位置情報をプロファイルデータに保存
                ScheduleItem config = KunaiCommonUtil
                        .loadUserSettings(getApplicationContext());
                // The text is stored as typed, so its letter case may differ from the list entry.
                config.setMemo(searchText.getText().toString());
                KunaiCommonUtil.saveSystemSettings(this, config);
                // 設定画面に戻る
                this.finish();
            } else {
                // 都道府県コード範囲以外の場合
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getText(R.string.app_location_alert));
                // Only an OK button is added, handled by LocationAlertOkListener, which is given
                // this activity.
                builder.setPositiveButton(R.string.app_location_ok,
                        new LocationAlertOkListener(this));
                builder.show();
            }

        default:
        }
    }
}
