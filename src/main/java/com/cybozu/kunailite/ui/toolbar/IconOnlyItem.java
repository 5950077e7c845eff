/*
 * Builds a 32 dp square ImageView centred in a full-height wrapper of the same width, and records
 * that width. The picture itself comes from loadIconInto, so it appears only after the background
 * load finishes.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

public final class IconOnlyItem extends MenuEntry {

    public IconOnlyItem(int imageRes, View.OnClickListener clickListener) {
        setClickListener(clickListener);
        setImageRes(imageRes);
        setEnabled(true);
        setLayoutType(6);
        setDisplayMode(8);
        setPadding(8);
    }

    @Override
    public void build(Activity activity) {

        int width = KunaiCommonUtil.dpToPx(activity, 32);
        setWidth(width);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
        ImageView icon = new ImageView(activity);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        icon.setLayoutParams(layoutParams);

        // An ImageView is not a TextView, so the loaded icon becomes this view's background rather
        // than its image.
        loadIconInto(icon);

        RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        wrapperParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        
        RelativeLayout wrapper = new RelativeLayout(activity);
        wrapper.setLayoutParams(wrapperParams);
        wrapper.setGravity(Gravity.CENTER);
        
        wrapper.addView(icon);

        setView(wrapper);
    }

}
