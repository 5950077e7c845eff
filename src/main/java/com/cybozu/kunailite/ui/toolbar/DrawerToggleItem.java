/*
 * Builds a 30 by 47 dp ImageView pinned to the parent's left edge and centred vertically, with the
 * overflow item selector as its background. The image is set only when the resource is nonzero.
 * refresh reapplies the current image and background to that view and does nothing before build
 * has run.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

/**
 * Fixed-size drawer icon pinned to the left of the toolbar (layout type 6).
 */
public final class DrawerToggleItem extends MenuEntry {

    private ImageView icon;

    public DrawerToggleItem() {
        // Image resource 0 makes build and refresh leave the image empty, so only the background
        // shows.
        this(0, null);
    }
    public DrawerToggleItem(int imageRes, View.OnClickListener clickListener) {
        setBackgroundRes(R.drawable.overflow_item_selector);
        setClickListener(clickListener);
        setImageRes(imageRes);
        setLayoutType(6);
        setDisplayMode(8);
        setEnabled(true);
        setPadding(8);
    }
    
    @Override
    public void build(Activity activity) {

        int width = KunaiCommonUtil.dpToPx(activity, 30);
        setWidth(width);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, KunaiCommonUtil.dpToPx(activity, 47));
        icon = new ImageView(activity);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        icon.setLayoutParams(layoutParams);

        if (getImageRes() != 0) {
            icon.setImageDrawable(activity.getResources().getDrawable(getImageRes()));
        }

        icon.setBackgroundResource(getBackgroundRes());

        setView(icon);
    }

    public void refresh(Activity activity) {
        if (icon != null) {
            if (getImageRes() != 0) {
                icon.setImageDrawable(activity.getResources().getDrawable(getImageRes()));
            }

            icon.setBackgroundResource(getBackgroundRes());
        }
    }

    /**
     * Needs build to have run first, since only build creates icon; INVISIBLE keeps the 30 dp slot
     * taken.
     */
    public void hide()
    {
    	icon.setVisibility(View.INVISIBLE);
    }
}
