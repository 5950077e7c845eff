/*
 * Binds one pending transfer row. bindViews caches the row's child views once, then bindItem fills
 * them from a PendingItem, or shows the no-data text when the pair has no task. The status area
 * and trash icon get the owning fragment as their click listener. Their tags carry the error
 * detail or the task pair for the fragment to read.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.util.ErrorStatusFilter;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class PendingItemViewHolder {
    private final SimpleDateFormat dateFormat;
    private TextView noDataText;
    private LinearLayout itemLayout;
    private ImageView syncStatusIcon;
    private ImageView appTypeIcon;
    private TextView ctimeText;
    private TextView actionText;
    private TextView titleText;
    private RelativeLayout syncStatusLayout;
    private ImageView trashIcon;
    final PendingListFragment owner;

    PendingItemViewHolder(PendingListFragment owner) {
        this.owner = owner;
        // Each holder has its own formatter, using the device default locale.
        this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    }

    /**
     * Must run before bindItem, which dereferences every cached view.
     */
    public void bindViews(View view) {
        noDataText = (TextView) view.findViewById(R.id.pending_item_nodata);
        itemLayout = ((LinearLayout) view.findViewById(R.id.pending_item));
        syncStatusIcon = (ImageView) view.findViewById(R.id.pending_item_sync_status);
        appTypeIcon = ((ImageView) view.findViewById(R.id.pending_item_app_type));
        ctimeText = (TextView) view.findViewById(R.id.pending_item_ctime);
        actionText = (TextView) view.findViewById(R.id.pending_item_action);
        titleText = (TextView) view.findViewById(R.id.pending_item_title);
        syncStatusLayout = ((RelativeLayout) view.findViewById(R.id.pending_item_sync_status_lay));
        trashIcon = (ImageView) view.findViewById(R.id.pending_item_trash);
    }

    public void bindItem(PendingItem item) {
        // Both panes are hidden first, so a recycled row never shows both after rebinding.
        noDataText.setVisibility(View.GONE);
        itemLayout.setVisibility(View.GONE);
        TransferTask task = item.getPendingBean().getTask();
        if (task == null) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            itemLayout.setVisibility(View.VISIBLE);
            ctimeText.setText(dateFormat.format(task.getDate()));
            KunaiCommonUtil.setPendingActionLabel(owner.getActivity(), task.getCategory(), actionText);
            titleText.setText(item.getTitle());
            // 同步状态
            boolean isError = ErrorStatusFilter.isErrorStatus(task.getStatus());
            RelativeLayout statusLay = syncStatusLayout;
            String error = task.getErrorCode();
            if (!androidx.core.app.h.e(error)) {
                // The limit of 2 keeps any later colons in the detail: "E1:a:b" gives the tag
                // "a:b".
                String[] temp = error.split(":", 2);
                if (temp.length >= 2 && !androidx.core.app.h.e(temp[1])) {
                    // Only then is the status area clickable, with the detail text as its tag for
                    // the owner to read.
                    statusLay.setOnClickListener(owner);
                    statusLay.setTag(temp[1]);
                } else {
                    // The tag is left blank when no text follows the first colon.
                    statusLay.setTag("");
                }
            }
            KunaiCommonUtil.setErrorStatus(syncStatusLayout, syncStatusIcon, isError);
            ViewGroup.LayoutParams params = syncStatusLayout.getLayoutParams();
            // The error state gets a 40dp-wide status area; otherwise it is 15dp.
            if (isError) {
                params.width = KunaiCommonUtil.dpToPx(owner.getActivity(), 40);
            } else {
                params.width = KunaiCommonUtil.dpToPx(owner.getActivity(), 15);
            }
            syncStatusLayout.setLayoutParams(params);
            // The icon is chosen by status ordinal, separately from isError. Ordinals 2 and 3 show
            // the error drawable; any other shows the sync drawable.
            int ordinal = task.getStatus().ordinal();
            syncStatusIcon.setImageResource(ordinal != 2 && ordinal != 3 ? R.drawable.common_status_sync
                    : R.drawable.common_status_error);
            LaunchHelper.showFileOrDefaultIcon(appTypeIcon, item.getAppType(), item.getId());
            // 关联回收站事件
            trashIcon.setTag(item.getPendingBean());
            // The trash icon's tag is the task pair, so the owner's click handler knows which
            // entry was tapped.
            trashIcon.setOnClickListener(owner);
        }
    }
}
