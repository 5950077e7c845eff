/*
 * Builds the message search form: a free-text field, a single-choice period and a multi-choice set
 * of fields to search, which startSearch sends to MessageSearchResultActivity. onViewCreated finds
 * the views and attaches click listeners. onActivityCreated runs afterwards, loads the period and
 * item arrays from resources, checks only the first item and fills both summary texts.
 * updatePeriodText and updateItemsText redraw those summaries from selectedPeriod and
 * selectedItems, the same state startSearch reads.
 */
package com.cybozu.kunailite.message;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.constant.Granularity;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.schedule.OverflowMenuBase;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.List;

public class MessageSearchFragment extends OverflowMenuBase {

    /**
     * 检索范围
     */
    int[] periodValues;

    String[] periodLabels;

    EditText searchText;

    /**
     * 检索范围值
     */
    int selectedPeriod;

    /**
     * 检索范围文本
     */
    TextView periodText;

    /**
     * 检索对象
     */
    private String[] itemValues;

    /**
     * One flag per itemValues entry, in the same order; startSearch reads indices 0 to 4, so the
     * resource array needs at least five entries.
     */
    boolean[] selectedItems;

    /**
     * 检索对象文本
     */
    TextView itemsText;

    /**
     * 检索范围layout
     */
    private RelativeLayout periodLayout;

    /**
     * 检索对象layout
     */
    private RelativeLayout itemsLayout;

    // 检索按钮
    private Button searchButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_search, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //检索范围数组
        periodValues = this.getResources().getIntArray(R.array.message_search_period_value);
        periodLabels = this.getResources().getStringArray(R.array.message_search_period);

        //检索对象数组
        itemValues = this.getResources().getStringArray(R.array.message_search_item_value);
        selectedItems = new boolean[itemValues.length];
        //选定检索对象初期化：只有件名的时候为选择状态
        for (int i = 0; i < selectedItems.length; i++) {
            selectedItems[i] = false;
        }
        // Runs on every onActivityCreated, so only item 0 starts checked each time.
        selectedItems[0] = true;

        // 显示检索范围文本、检索对象文本
        periodText.setText(periodLabels[this.selectedPeriod]);
        // The views are already found because onViewCreated runs before onActivityCreated; with
        // the default choice the items text is just itemValues[0].
        itemsText.setText(this.joinItems(dismissPopup(), "\n"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        // 取得封入检索文本、检索范围文本、检索对象文本
        searchText = (EditText) view.findViewById(R.id.ms_search_text);
        periodText = (TextView) view.findViewById(R.id.ms_search_period);
        itemsText = (TextView) view.findViewById(R.id.ms_search_items);

        //  取得检索范围layout、检索对象layout
        periodLayout = (RelativeLayout) view.findViewById(R.id.ms_search_period_layout);
        itemsLayout = (RelativeLayout) view.findViewById(R.id.ms_search_items_layout);

        // 检索按钮初期化
        searchButton = (Button) view.findViewById(R.id.ms_btn_search);
        searchButton.setOnClickListener(new SearchClickListener(this));

        periodLayout.setOnClickListener(new SearchRangeClickListener(this));
        itemsLayout.setOnClickListener(new SearchItemsClickListener(this));
    }

    @Override
    public void populateItems(final List items) {
        items.add(new TextItem(R.string.ms_title_search));
    }

    /**
     * 对象数组连接成字符串。
     *
     * @param target 目标
     * @param link   连接符
     * @return 连接后的字符串
     */
    private String joinItems(final List<String> target, final String link) {
        // Puts the separator between elements only: [a, b, c] joined with \n gives a\nb\nc, one
        // element gives just that element, and an empty list gives an empty string.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < target.size(); i++) {
            if (i < (target.size() - 1)) {
                buf.append(target.get(i));
                buf.append(link);
            } else {
                buf.append(target.get(i));
            }
        }
        return buf.toString();
    }

    /**
     * Returns the itemValues entries whose flag in selectedItems is set, in array order; flags
     * true, false, true give itemValues[0] and itemValues[2].
     */
    final List dismissPopup() {
        ArrayList al = new ArrayList();
        for (int i = 0; i < selectedItems.length; i++) {
            if (selectedItems[i]) {
                al.add(itemValues[i]);
            }
        }
        return al;
    }

    /**
     * 检索对象的多选对话框
     */
    void showItemsDialog() {
        // The dialog lists the same resource array as itemValues, so row i lines up with
        // selectedItems[i], and it receives selectedItems itself as its checked state.
        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.common_dialog_items)
                .setTitle(R.string.ms_detail_search_item)
                .setMultiChoiceItems(R.array.message_search_item_value, selectedItems, new MultiChoiceListener(this))
                .setPositiveButton(R.string.ok, new ConfirmDismissListener(this))
                .setNegativeButton(R.string.cancel, new NoopDialogListener(this)).create().show();
    }

    void updatePeriodText() {
        // The label follows selectedPeriod only when this is called.
        periodText.setText(periodLabels[selectedPeriod]);
    }

    void updateItemsText() {
        itemsText.setText(joinItems(dismissPopup(), "\n"));
    }

    /**
     * 检索范围的单选对话框
     */
    void showPeriodDialog() {
        // There is no OK button, so a choice is applied through PickerChoiceListener. Row i
        // matches periodLabels[i].
        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.common_dialog_items)
                .setTitle(R.string.ms_detail_search_period)
                .setSingleChoiceItems(R.array.message_search_period, selectedPeriod, new PickerChoiceListener(this))
                .setNegativeButton(R.string.cancel, new NoopDialogListener(this)).create().show();
    }

    /**
     * 检索条件传递给检索结果画面
     */
    void startSearch() {
        // The extras carry the raw search text, a start time, display strings for the period and
        // items, and one flag per searchable field.
        Intent intent = new Intent(getActivity(), MessageSearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchContext", searchText.getText().toString());
        // The selected period value goes to getPeriodStartMillis with month granularity, and the
        // result is formatted with a literal T between date and time and a literal Z at the end.
        bundle.putString("startTime",
                KunaiCommonUtil.formatDateMillis(KunaiCommonUtil.getPeriodStartMillis(periodValues[selectedPeriod],
                        Granularity.MONTH), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
        // searchPeriod and searchItems are the same texts shown on this form, passed on for
        // display.
        bundle.putString("searchPeriod", periodLabels[selectedPeriod]);
        bundle.putString("searchItems", joinItems(dismissPopup(), "\n"));
        // Indices 0 to 4 feed titleSearch, bodySearch, fromSearch, addressSearch and followSearch
        // in that order, so reordering message_search_item_value changes which key each flag lands
        // under.
        bundle.putBoolean("titleSearch", selectedItems[0]);
        bundle.putBoolean("bodySearch", selectedItems[1]);
        bundle.putBoolean("fromSearch", selectedItems[2]);
        bundle.putBoolean("addressSearch", selectedItems[3]);
        bundle.putBoolean("followSearch", selectedItems[4]);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
