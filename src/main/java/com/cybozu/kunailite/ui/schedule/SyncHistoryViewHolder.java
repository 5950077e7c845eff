/*
 * Holds the views of one sync history row and fills them from a SyncRowModel. initViews must run
 * before bindItem: it finds the child views and caches the two result colors and the module labels
 * from the owning fragment's activity, which must be attached. bindItem maps the record's source
 * to a label, shows the record's name and error message in the error color unless its filter is
 * SUCCESS, and shows or hides the section header by the row title.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.ResultFilter;
import com.cybozu.kunailite.common.bean.SyncRecord;

final class SyncHistoryViewHolder {
    private ImageView advanceIcon;
    final SyncHistoryListFragment owner;
    /**
     * Always the empty string here; used as the summary of successful records.
     */
    private String emptyText;
    /**
     * A resolved color value, not a resource id, once initViews has run.
     */
    private int successColor;
    private int errorColor;
    private String scheduleModuleName;
    private String messageModuleName;
    private String workflowModuleName;
    private String mailModuleName;
    private String baseModuleName;
    private String addressModuleName;
    private String appName;
    private String spaceModuleName;
    private String bulletinModuleName;
    private String customAppModuleName;
    private String otherSettingName;
    private TextView summaryText;
    private TextView detailText;
    private TextView moduleText;
    private LinearLayout headerLayout;
    private TextView headerText;

    /**
     * Labels start empty and colors zero, but the views stay null until initViews, so bindItem
     * before it would throw.
     */
    SyncHistoryViewHolder(SyncHistoryListFragment fragment) {
        this.owner = fragment;
        this.emptyText = "";
        this.successColor = 0;
        this.errorColor = 0;
        this.scheduleModuleName = "";
        this.messageModuleName = "";
        this.workflowModuleName = "";
        this.mailModuleName = "";
        this.baseModuleName = "";
        this.addressModuleName = "";
        this.appName = "";
        this.spaceModuleName = "";
        this.bulletinModuleName = "";
        this.customAppModuleName = "";
        this.otherSettingName = "";
    }

    /**
     * Call once per inflated row; the label lookups repeat for every row it runs on.
     */
    public void initViews(View view) {
        this.headerLayout = (LinearLayout) view.findViewById(R.id.common_list_item_header);
        this.headerText = (TextView) view.findViewById(R.id.common_list_item_header_text);
        this.summaryText = (TextView) view.findViewById(R.id.sync_history_summary);
        this.detailText = (TextView) view.findViewById(R.id.sync_history_detail);
        this.moduleText = (TextView) view.findViewById(R.id.sync_history_module);
        this.advanceIcon = (ImageView) view.findViewById(R.id.sync_history_advance);
        this.successColor = this.owner.getActivity().getResources().getColor(R.color.sync_history_suc);
        this.errorColor = this.owner.getActivity().getResources().getColor(R.color.sync_history_error);
        this.scheduleModuleName = this.owner.getActivity().getString(R.string.module_schedule);
        this.messageModuleName = this.owner.getActivity().getString(R.string.module_message);
        this.workflowModuleName = this.owner.getActivity().getString(R.string.module_workflow);
        this.mailModuleName = this.owner.getActivity().getString(R.string.module_mail);
        this.baseModuleName = this.owner.getActivity().getString(R.string.sync_module_base);
        this.addressModuleName = this.owner.getActivity().getString(R.string.module_address);
        this.appName = this.owner.getActivity().getString(R.string.app_name);
        this.spaceModuleName = this.owner.getActivity().getString(R.string.notification_title_module_space);
        this.bulletinModuleName = this.owner.getActivity().getString(R.string.module_bulletin);
        this.customAppModuleName = this.owner.getActivity().getString(R.string.notification_title_module_customapp);
        this.otherSettingName = this.owner.getActivity().getString(R.string.other_setting);
    }

    public void bindItem(SyncRowModel row) {
        // The row's record must be non-null, and so must its source, since ordinal() is called on
        // it.
        SyncRecord bean = row.getBean();
        String moduleName;
        // Maps by the source enum's ordinal, so reordering that enum changes which label shows;
        // ordinals 6, 7 and any above 12 get an empty label.
        switch (bean.getSource().ordinal()) {
            case 0:
                moduleName = this.appName;
                break;
            case 1:
                moduleName = this.baseModuleName;
                break;
            case 2:
                moduleName = this.scheduleModuleName;
                break;
            case 3:
                moduleName = this.messageModuleName;
                break;
            case 4:
                moduleName = this.workflowModuleName;
                break;
            case 5:
                moduleName = this.spaceModuleName;
                break;
            case 8:
                moduleName = this.bulletinModuleName;
                break;
            case 9:
                moduleName = this.customAppModuleName;
                break;
            case 10:
                moduleName = this.mailModuleName;
                break;
            case 11:
                moduleName = this.addressModuleName;
                break;
            case 12:
                moduleName = this.otherSettingName;
                break;
            default:
                moduleName = "";
                break;
        }
        this.moduleText.setText(moduleName);
        // A null filter counts as failure: the row shows the record name in the error color, its
        // error message, and the advance icon.
        if (bean.getResultFilter() == null || !bean.getResultFilter().equals(ResultFilter.SUCCESS)) {
            this.summaryText.setText(bean.getName());
            this.summaryText.setTextColor(this.errorColor);
            this.detailText.setText(bean.getErrorMessage());
            this.advanceIcon.setVisibility(View.VISIBLE);
        } else {
            // Success rows show an empty summary in the success color and the progress stage's
            // enum name as detail.
            this.summaryText.setText(this.emptyText);
            this.summaryText.setTextColor(this.successColor);
            // A successful record needs a non-null progress stage, since name() is called on it.
            this.detailText.setText(bean.getProgressStage().name());
            this.advanceIcon.setVisibility(View.GONE);
        }
        LinearLayout hLayout = this.headerLayout;
        TextView hText = this.headerText;
        // The header shows only when h.e fails for the title; its text is set either way, so a
        // hidden header still holds the title.
        if (!androidx.core.app.h.e(row.getTitle())) {
            hLayout.setVisibility(View.VISIBLE);
        } else {
            hLayout.setVisibility(View.GONE);
        }
        hText.setText(row.getTitle());
    }

}
