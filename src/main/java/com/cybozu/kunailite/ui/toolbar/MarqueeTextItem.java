package com.cybozu.kunailite.ui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.browser.view.AlwaysMarqueeTextView;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

/**
 * 显示长字串文字的菜单条目，文字太长的时候会以走马灯形式显示。
 */
public final class MarqueeTextItem extends MenuEntry {

    /**
     * 显示标题的LabelView。
     */
    private AlwaysMarqueeTextView titleView;

    /**
     * 显示正文的LabelView。
     */
    private AlwaysMarqueeTextView subtitleView;

    /**
     * 正文部分的文字。
     */
    private String subtitle;

    /**
     * 初始化本MarqueeTextItem。
     * @param ctx Context
     */
    public MarqueeTextItem(final Context ctx) {
        // Both labels are built once and reused by every build, so text set before the view
        // is built is kept.
        titleView = createMarqueeView(ctx);
        subtitleView = createMarqueeView(ctx);

        this.setEnabled(true);
        this.setLayoutType(6);
        this.setDisplayMode(8);
    }

    @Override
    public void build(final Activity act) {
        int w, h, dp;
        LayoutParams lp;
        // A fixed 150dp by 47dp block with the title above the subtitle, both left-aligned and
        // vertically centered.
        dp = KunaiCommonUtil.dpToPx(act, 150);
        w = dp;
        this.setWidth(w);
        dp = KunaiCommonUtil.dpToPx(act, 47);
        h = dp;
        lp = new LayoutParams(w, h);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        LinearLayout ll = new LinearLayout(act);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(lp);
        ll.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // A reused label may still be attached from an earlier build. Adding a view that
        // already has a parent makes addView throw IllegalStateException, so it is detached first.
        if (titleView.getParent() != null) {
            ((ViewGroup) titleView.getParent()).removeView(titleView);
        }
        titleView.setText(this.getTitle());

        if (subtitleView.getParent() != null) {
            ((ViewGroup) subtitleView.getParent()).removeView(subtitleView);
        }
        subtitleView.setText(subtitle);

        ll.addView(titleView);
        ll.addView(subtitleView);

        this.setView(ll);
    }

    /**
     * 设置正文部分的文字。
     * @param s 显示的字串
     */
    public void setSubtitle(final String s) {
        // Also updates the live label, so the change shows without rebuilding the view.
        subtitle = s;
        subtitleView.setText(s);
    }

    /**
     * 返回现在正文部分的文字。
     * @return 现在正文部分的文字
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * 设置标题部分的文字。
     * @param s 显示的字串
     */
    @Override
    public void setTitle(final String s) {
        // Keeps the base text and the title label in step, since build reads the base text
        // back.
        super.setTitle(s);
        titleView.setText(s);
    }

    /**
     * 根据Context，生成适合本MarqueeTextItem的LabelView。
     * 
     * @param ctx 生成LabelView所需要的Context。
     * @return 生成的LabelView
     */
    private static AlwaysMarqueeTextView createMarqueeView(final Context ctx) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        AlwaysMarqueeTextView mv = new AlwaysMarqueeTextView(ctx);
        mv.setLayoutParams(lp);
        // The single-line, focusable and horizontally scrolling settings go with marquee
        // ellipsizing. A repeat limit of -1 keeps the text scrolling indefinitely.
        mv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mv.setTextColor(ctx.getResources().getColor(R.color.white));
        mv.setTextSize(15);
        mv.setSingleLine(true);
        mv.setFocusable(true);
        mv.setFocusableInTouchMode(true);
        mv.setHorizontallyScrolling(true);
        mv.setMarqueeRepeatLimit(-1);
        return mv;
    }

}
