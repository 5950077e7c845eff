/*
 * Shows the detail of one sync error, with label and value rows for code, content, cause and
 * countermeasure. onCreate reads the error code and message from the arguments, and onViewCreated
 * caches the views. onActivityCreated fills them, which relies on both having run first. Values
 * come from a string-array resource named by the error code. When no such array exists, the raw
 * argument values are shown instead.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

/**
 * 同期履歴を表示
 */
public class SyncHistoryDetailFragment extends OverflowMenuBase {

    private TextView subjectView;
    private TextView contentView;
    private TextView causeView;
    private TextView countermeasureView;
    private TextView subjectLabelView;
    private TextView contentLabelView;
    private TextView causeLabelView;
    private TextView countermeasureLabelView;
    private String errorCode;
    private String errorMessage;

    @Override
    public void populateItems(List items) {
        items.add(new TextItem(R.string.sync_history_detail));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        subjectView = (TextView)view.findViewById(R.id.sync_history_subject);
        contentView = (TextView)view.findViewById(R.id.sync_history_content);
        causeView = (TextView)view.findViewById(R.id.sync_history_cause);
        countermeasureView = (TextView)view.findViewById(R.id.sync_history_diasgnose);
        subjectLabelView = (TextView)view.findViewById(R.id.sync_history_subject_str);
        contentLabelView = (TextView)view.findViewById(R.id.sync_history_content_str);
        causeLabelView = (TextView)view.findViewById(R.id.sync_history_cause_str);
        countermeasureLabelView = (TextView)view.findViewById(R.id.sync_history_diasgnose_str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate. Their absence leaves both fields null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            errorCode = bundle.getString("errorCode");
            errorMessage = bundle.getString("errorMessage");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Each label string has its square brackets removed before display.
        subjectLabelView.setText(stripBrackets(getResources().getString(R.string.error_code)));
        contentLabelView.setText(stripBrackets(getResources().getString(R.string.error_content)));
        causeLabelView.setText(stripBrackets(getResources().getString(R.string.error_cause)));
        countermeasureLabelView.setText(stripBrackets(getResources()
                .getString(R.string.error_countermeasure)));

        try {
            // getIdentifier returns 0 when no array matches the error code. getStringArray(0) then
            // throws Resources.NotFoundException, which selects the fallback below.
            int resId = getResources().getIdentifier(errorCode, "array", getActivity().getPackageName());
            String[] strings = getResources().getStringArray(resId);
            // A matching array must hold at least four entries, in order: subject, content, cause
            // and countermeasure. Only NotFoundException is caught.
            if (strings != null) {
                subjectView.setText(strings[0]);
                contentView.setText(strings[1]);
                // The third entry is a format pattern, and the error message fills its first
                // specifier.
                causeView.setText(String.format(strings[2], errorMessage));
                countermeasureView.setText(strings[3]);
            }
        } catch (Resources.NotFoundException e) {
            subjectView.setText(errorCode);
            causeView.setText(errorMessage);
            countermeasureView.setText(getArguments().getString("counterMeasure"));
            contentView.setText(getArguments().getString("diagnose"));
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 角括弧がtextの中に含まれるテキスト処理
     * 
     * @param text 処理されたテキスト
     * @return 角括弧が取り除きで、合成したテキスト
     */
    private String stripBrackets(String text) {
        // Every "[" and "]" is removed, not only outer ones. For example, "[Code]" becomes "Code"
        // and "a[b]c" becomes "abc".
        return text.replace("[", "").replace("]", "");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sync_history_detail, container, false);
    }

}
