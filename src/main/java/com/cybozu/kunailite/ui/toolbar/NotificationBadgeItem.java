/*
 * Toolbar entry showing a notification icon with an optional text badge in its top-right corner.
 * build makes a 32 dp square frame and adds the badge view only when h.e(badgeText) is false. It
 * then calls loadIconInto on the frame and wraps the frame in a full-height container of the same
 * width. getImageRes picks between two icons under the same test, so a rebuild after setBadgeText
 * changes the badge and the icon together.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

/**
 * 工具栏上带Badge的通知条目
 */
public final class NotificationBadgeItem extends MenuEntry {

    /**
     * Read only when build or getImageRes runs, so a value passed to setBadgeText shows on the
     * next call of either.
     */
    private String badgeText;

    public NotificationBadgeItem(final View.OnClickListener listener,
            final String badgeText) {
        this.setClickListener(listener);
        this.badgeText = badgeText;
        this.setEnabled(true);
        this.setLayoutType(7);
        this.setDisplayMode(8);
    }

    @Override
    public void build(Activity act) {
        RelativeLayout bv = null;
        // One value serves as the frame's side, the outer container's width and the width reported
        // through setWidth.
        int w = KunaiCommonUtil.dpToPx(act, 32);
        LayoutParams lpb = new LayoutParams(w, w);
        lpb.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        bv = new RelativeLayout(act);
        bv.setLayoutParams(lpb);

        //Has badge
        if (!h.e(badgeText)) {
            LayoutParams numLp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView num = new TextView(act);
            numLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            numLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            num.setLayoutParams(numLp);
            num.setTextColor(act.getResources().getColor(R.color.white));
            num.setTextSize(12);
            num.setSingleLine(true);
            num.setText(badgeText);
            // The badge is at least 16 dp wide and at most 16 dp tall, so longer text widens it
            // while its height stays capped.
            int p = KunaiCommonUtil.dpToPx(act, 16);
            num.setMinWidth(p);
            num.setMaxHeight(p);
            num.setGravity(Gravity.CENTER);
            p = KunaiCommonUtil.dpToPx(act, 2);
            num.setPadding(p, 0, p, 0);
            num.setBackgroundResource(R.drawable.tab_notification_num_bg);
            bv.addView(num);
        }

        this.loadIconInto(bv);

        LayoutParams lp = new LayoutParams(w,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        RelativeLayout rl = new RelativeLayout(act);
        rl.setLayoutParams(lp);
        rl.setGravity(Gravity.CENTER);
        rl.addView(bv);

        this.setWidth(w);
        this.setView(rl);
    }

    @Override
    public int getImageRes() {
        // Picks the "exist" icon under the same condition that adds the badge view in build.
        if (!h.e(badgeText)) {
            return R.drawable.common_tool_notification_exist;
        }
        return R.drawable.common_tool_notification;
    }

    /**
     * 设置Badge的文字
     * @param badgeText Badge的文字
     */
    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

}
