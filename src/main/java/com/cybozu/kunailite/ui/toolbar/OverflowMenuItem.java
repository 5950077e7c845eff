/*
 * Toolbar overflow button. The constructor sets a selector background and a menu icon, and build
 * creates a new 47 dp square ImageView centered vertically on the right edge, reporting 47 dp as
 * the entry width.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

/**
 * 工具栏的Overflow按钮
 */
public final class OverflowMenuItem extends MenuEntry {

    public OverflowMenuItem() {
        this.setBackgroundRes(R.drawable.overflow_item_selector);
        this.setEnabled(true);
        this.setLayoutType(7);
        this.setImageRes(R.drawable.browser_tool_popupmenu);
    }

    @Override
    public void build(final Activity act) {
        int w, h, dp;
        ImageView iv;
        dp = KunaiCommonUtil.dpToPx(act, 47);
        w = dp;
        this.setWidth(w);
        // Height equals width, so the button is square.
        h = w;
        LayoutParams lp = new LayoutParams(w, h);
        iv = new ImageView(act);
        // These rules take effect only when the view ends up in a RelativeLayout.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        iv.setLayoutParams(lp);
        // Icon and background are read here rather than fixed in the constructor, so later
        // setImageRes or setBackgroundRes calls take effect on the next build.
        iv.setImageDrawable(act.getResources().getDrawable(this.getImageRes()));
        iv.setBackgroundResource(this.getBackgroundRes());
        this.setView(iv);
    }

}
