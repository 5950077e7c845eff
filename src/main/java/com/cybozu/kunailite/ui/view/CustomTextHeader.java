/*
 * Header for a PtrFrameLayout pull-to-refresh. It inflates a layout with a hint text, two images
 * and a progress bar, and animates them as the list is pulled. The refresh callbacks switch which
 * views are visible and set the state. onUIPositionChange reads that state on every move to scale
 * and fade the images or show the sync text, and setSyncInfo supplies the text shown while
 * refreshing.
 */
package com.cybozu.kunailite.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybozu.kunailite.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header. The four callbacks only record a state number: 0 after onUIRefreshPrepare,
 * 1 after onUIRefreshBegin, 2 after onUIRefreshComplete, -1 after onUIReset. onUIPositionChange then draws according to that state.
 */
public class CustomTextHeader extends FrameLayout implements PtrUIHandler {
    private TextView remainText;
    private ImageView manImage;
    private ImageView goodsImage;

    private ProgressBar loadingView;
    private int state;

    private String syncInfo;

    public CustomTextHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void setSyncInfo(String info) {
        syncInfo = info;
    }

    public CustomTextHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated against this view without attaching, so the root gets FrameLayout parameters,
        // then added once by addView.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.textview_header, this, false);
        remainText = (TextView) header.findViewById(R.id.tv_remain);
        manImage = (ImageView) header.findViewById(R.id.iv_man);
        goodsImage = (ImageView) header.findViewById(R.id.iv_goods);
        loadingView = (ProgressBar)header.findViewById(R.id.loading_view);
        addView(header);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        state = 0;
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout fram) {
        state = 2;
        // Completion swaps the spinner back for the goods image; the man image stays hidden until
        // the next pull makes it visible.
        loadingView.setVisibility(View.GONE);
        goodsImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        state = -1;
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        state = 1;
        // Both images are hidden while the spinner runs, so moves during the refresh change only
        // the text.
        goodsImage.setVisibility(View.GONE);
        manImage.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator frushingHandler) {
        switch (state) {
            case 0:

                manImage.setVisibility(View.VISIBLE);
                // The pull fraction drives both images' opacity on every move, including pulls
                // beyond 1.
                manImage.setAlpha(frushingHandler.getCurrentPercent());
                goodsImage.setAlpha(frushingHandler.getCurrentPercent());

                LayoutParams params = (LayoutParams) manImage.getLayoutParams();

                // Up to a full pull, the images scale with the pull fraction and the man image's
                // right margin shrinks from 100 px to 0. At 0.4 the scale is 0.4 and the margin 60
                // px. Past 1, the last scale and margin stay.
                if (frushingHandler.getCurrentPercent() <= 1) {
                    manImage.setScaleX(frushingHandler.getCurrentPercent());
                    manImage.setScaleY(frushingHandler.getCurrentPercent());
                    goodsImage.setScaleX(frushingHandler.getCurrentPercent());
                    goodsImage.setScaleY(frushingHandler.getCurrentPercent());

                    params.setMargins(0, 0, (int) (100 - frushingHandler.getCurrentPercent() * 100), 0);
                    manImage.setLayoutParams(params);

                }

                // Below 1.2 the pull hint and image show; from 1.2 on, the release hint and image.
                if (frushingHandler.getCurrentPercent() < 1.2) {
                    this.manImage.setBackgroundResource(R.drawable.apps_sync_cell);
                    remainText.setText(R.string.pull_down_to_sync);
                } else {

                    manImage.setBackgroundResource(R.drawable.apps_sync_release);
                    remainText.setText(R.string.release_to_sync);
                }

                break;
            case 1:
                // With no sync info set, the resource string is formatted with two empty arguments
                // and stored, so later moves reuse it without formatting again.
                if(!TextUtils.isEmpty(syncInfo)) {
                    remainText.setText(syncInfo);
                }else {
                    syncInfo = getResources().getString(R.string.sync_info);
                    syncInfo = String.format(syncInfo,"","");
                    remainText.setText(syncInfo);
                }
                // States 2 and -1 leave the header unchanged on moves.
                break;
        }
    }
}
