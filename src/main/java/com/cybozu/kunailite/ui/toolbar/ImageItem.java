/*
 * Toolbar entry built around one ImageView that is made in the constructor and kept across builds.
 * Setting the click listener or the image resource passes it straight to that view. build detaches
 * the view from any earlier container and wraps it in a new full-height container 32 dp wide.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

/**
 * 简单的图片按钮条目
 */
public class ImageItem extends MenuEntry {

    /**
     * Created once in the constructor and reused by every build.
     */
    private ImageView imageView;

    public ImageItem(final Context context) {
        imageView = new ImageView(context);
        // A 32dp square, vertically centered. build keeps these params and only wraps the
        // view.
        int dp = KunaiCommonUtil.dpToPx(context, 32);
        LayoutParams lp = new LayoutParams(dp, dp);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imageView.setLayoutParams(lp);
        this.setLayoutType(6);
        this.setEnabled(true);
        this.setDisplayMode(8);
    }

    @Override
    public void setClickListener(final View.OnClickListener clickListener) {
        super.setClickListener(clickListener);
        // The value is read back through getClickListener, so the view gets whatever the base
        // class stored.
        imageView.setOnClickListener(this.getClickListener());
    }

    @Override
    public void setImageRes(final int iconRes) {
        super.setImageRes(iconRes);
        imageView.setImageResource(this.getImageRes());
    }

    @Override
    public void build(final Activity act) {
        int dp = KunaiCommonUtil.dpToPx(act, 32);
        // The reported width is the same 32 dp as the container created below.
        this.setWidth(dp);
        // A view that still has a parent cannot be added again because addView would throw
        // IllegalStateException, so it is detached first.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        // Only positive ids are applied; 0 leaves the image the view already shows.
        if (this.getImageRes() > 0) {
            imageView.setImageResource(this.getImageRes());
        }
        LayoutParams lp = new LayoutParams(dp,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        RelativeLayout rl = new RelativeLayout(act);
        rl.setLayoutParams(lp);
        rl.setGravity(Gravity.CENTER);
        rl.addView(imageView);
        this.setView(rl);
    }

}
