/*
 * Toolbar entry that shows a single-line white title with a small arrow image beside it, and keeps
 * a list of items plus an item click listener for a dropdown. build creates fresh views for the
 * given activity on each call. It measures the title to get the entry width, capped at a third of
 * the screen width, adds the arrow's size, and stores the result through setWidth and setView.
 * getItems and getItemClickListener return what the constructor received.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.List;

/**
 * 下拉菜单的条目
 */
public class DropdownTextItem extends MenuEntry {

    /**
     * 下拉要显示的内容
     */
    private List items;

    /**
     * 下拉选项被点击的事件
     */
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * 构建DropdownTextItem
     */
    public DropdownTextItem(final String text, final List items,
            final AdapterView.OnItemClickListener clickListener) {
        this.setTitle(text);
        this.setEnabled(true);
        this.items = items;
        this.itemClickListener = clickListener;
        this.setDisplayMode(8);

    }

    @Override
    public void build(final Activity act) {
        int w;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                KunaiCommonUtil.dpToPx(act, 48));
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        LinearLayout rl = new LinearLayout(act);
        rl.setOrientation(LinearLayout.HORIZONTAL);
        rl.setLayoutParams(lp);
        // Layout type 6 aligns the row to the left; any other type aligns it to the right.
        if (6 == this.getLayoutType()) {
            rl.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        else {
            rl.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // TextView and image
        RelativeLayout childRl = new RelativeLayout(act);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                KunaiCommonUtil.dpToPx(act, 28));
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        childRl.setLayoutParams(lp);

        LayoutParams tvLp = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(act);
        tvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tv.setLayoutParams(tvLp);
        tv.setTextColor(act.getResources().getColor(R.color.white));
        tv.setTextSize(15);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine(true);

        // TextView Height center
        tv.setGravity(Gravity.CENTER);
        w = 0;
        // The title is applied after the text resource, so when both pass their checks the title
        // is what shows.
        if (this.getTextRes() != 0) {
            tv.setText(this.getTextRes());
        }
        if (!h.e(this.getTitle())) {
            tv.setText(this.getTitle());
        }

        // Calculate textview width
        if (!h.e(tv.getText().toString())) {
            DisplayMetrics ds = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(ds);
            // For example, on a 1080 px wide screen the text may take at most 360 px. Longer text
            // gets setMaxWidth and is cut with the END ellipsis set above.
            int maxWidth = ds.widthPixels / 3; // 文字最宽为屏幕宽度的1/3
            float tmpW = tv.getPaint().measureText(tv.getText().toString());
            if (tmpW > maxWidth) {
                tv.setMaxWidth(maxWidth);
                w += maxWidth;
            }
            else {
                // The compound assignment truncates the float measure to int, so 123.7 px adds
                // 123.
                w += tmpW;
            }
        }
        // Fixed id 1000 must match the RIGHT_OF rule on the arrow below, which places the arrow
        // right after the text.
        tv.setId(1000);
        childRl.addView(tv);

        int dp = KunaiCommonUtil.dpToPx(act, 10);
        LayoutParams ivLp = new LayoutParams(dp, dp);
        ImageView iv = new ImageView(act);
        ivLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivLp.addRule(RelativeLayout.RIGHT_OF, 1000);
        iv.setLayoutParams(ivLp);
        iv.setImageDrawable(act.getResources().getDrawable(
                R.drawable.view_control_arrow));

        childRl.addView(iv);

        rl.addView(childRl);
        // Total width is the text width plus the arrow side. For example, 200 px of text plus an
        // arrow that dpToPx gives as 30 px makes 230. Padding and the row's gravity are not
        // counted.
        w += dp;

        this.setWidth(w);
        this.setView(rl);
    }

    /**
     * @return the itemClickListener
     */
    public AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * @return items列表
     */
    public List getItems() {
        return items;
    }

}
