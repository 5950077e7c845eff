/*
 * Toolbar entry showing one line of white 15 sp text, taken from either a string resource or a
 * plain string. build creates a new TextView on each call, sets the text and reports its measured
 * pixel width. When the final text fails the h.e check, no width is set and the earlier value
 * stays.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;

/**
 * 工具栏的简单文本菜单
 */
public final class TextItem extends MenuEntry {

    public TextItem(final int text) {
        // Both constructors clear the click listener, so any click action has to be set after
        // construction.
        this.setClickListener(null);
        this.setTextRes(text);
        this.setEnabled(true);

        this.setLayoutType(6);
        this.setDisplayMode(8);

    }

    /**
     * 通过字串来构建TextItem
     * 
     * @param text 要显示的字串
     */
    public TextItem(final String text) {
        this.setClickListener(null);
        // Resource id 0 stands for no resource, so build uses only the string.
        this.setTextRes(0);
        this.setEnabled(true);

        this.setLayoutType(6);
        this.setDisplayMode(8);
        this.setTitle(text);

    }

    @Override
    public void build(final Activity act) {
        LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(act);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tv.setLayoutParams(lp);
        tv.setTextColor(act.getResources().getColor(R.color.white));
        tv.setTextSize(15);
        tv.setSingleLine(true);
        if (this.getTextRes() != 0) {
            tv.setText(this.getTextRes());
        }
        // The title is applied after the resource, so when both pass their checks the title is
        // shown.
        if (!h.e(this.getTitle())) {
            tv.setText(this.getTitle());
        }
        if (!h.e(tv.getText().toString())) {
            // The width is the measured text alone; the view's padding is not added.
            this.setWidth(tv.getPaint().measureText(tv.getText().toString()));
        }
        this.setView(tv);
    }

}
