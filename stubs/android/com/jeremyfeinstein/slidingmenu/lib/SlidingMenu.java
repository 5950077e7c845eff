// Stand-in for the SlidingMenu library's SlidingMenu view (library not on Maven Central); replaces com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu that slides in over an activity's content from one side and out again. It is opened and
 * closed by {@link #toggle()} and {@link #showContent()}, or by dragging: from the edge of the
 * content (touch mode margin) or anywhere on it (touch mode full screen) to open, and on the
 * uncovered strip of content to close; a tap on that strip closes it too. When open, the menu
 * leaves the behind offset of the content uncovered.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private static final int DURATION = 250;

    private final FrameLayout menuFrame;
    private final int touchSlop;
    private final int edgeSize;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private boolean slidingEnabled = true;
    private boolean menuShowing;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private j openedListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        // The menu takes the touches its own views leave, so they do not reach the content below.
        menuFrame.setClickable(true);
        TypedValue background = new TypedValue();
        boolean isColor = context.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)
                && background.type >= TypedValue.TYPE_FIRST_COLOR_INT && background.type <= TypedValue.TYPE_LAST_COLOR_INT;
        menuFrame.setBackgroundColor(isColor ? background.data : Color.WHITE);
        menuFrame.setVisibility(INVISIBLE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    public void setOnOpenedListener(j listener) {
        openedListener = listener;
    }

    /** {@link #LEFT} or {@link #RIGHT}: the side the menu comes from. */
    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    /** {@link #TOUCHMODE_MARGIN}, {@link #TOUCHMODE_FULLSCREEN} or {@link #TOUCHMODE_NONE}. */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** The width of content left uncovered when the menu is open, from a dimension resource. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /**
     * Puts this view in place of the activity's content ({@link #SLIDING_CONTENT}) or of the whole
     * window content under the decor view ({@link #SLIDING_WINDOW}), with that content below the menu.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu from a layout resource, replacing any earlier menu. */
    public void setMenu(int layoutResId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
    }

    /** Turns opening and closing by touch on or off; the methods still slide the menu. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Slides the menu out, so the content shows alone. */
    public void showContent() {
        slideTo(false);
    }

    /** Slides the menu in when it is out, and out when it is in. */
    public void toggle() {
        slideTo(!menuShowing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
        lp.gravity = (mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        if (lp.width != width) {
            lp.width = width;
            if (!menuShowing) {
                // A new width moves the hidden menu out of sight again.
                menuFrame.animate().cancel();
                menuFrame.setTranslationX(hiddenX());
                menuFrame.setVisibility(INVISIBLE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A touch on the uncovered content of an open menu is ours: it closes the menu.
                return menuShowing && !inMenu(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if ((menuShowing || inEdge(downX)) && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = ev.getY();
                dragging = false;
                return menuShowing || inEdge(x);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    menuFrame.animate().cancel();
                    menuFrame.setVisibility(VISIBLE);
                    float min = mode == RIGHT ? 0 : -menuFrame.getWidth();
                    float max = mode == RIGHT ? menuFrame.getWidth() : 0;
                    menuFrame.setTranslationX(Math.max(min, Math.min(max, menuFrame.getTranslationX() + x - lastX)));
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Settles on whichever side is nearer.
                    slideTo(Math.abs(menuFrame.getTranslationX()) < menuFrame.getWidth() / 2f);
                } else if (menuShowing) {
                    slideTo(false);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void slideTo(final boolean show) {
        menuShowing = show;
        menuFrame.setVisibility(VISIBLE);
        menuFrame.animate().cancel();
        menuFrame.animate().translationX(show ? 0 : hiddenX()).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!menuShowing) {
                    menuFrame.setVisibility(INVISIBLE);
                } else if (openedListener != null) {
                    openedListener.initLoginInfo();
                }
            }
        }).start();
    }

    /** The menu's translation when it is out of sight. */
    private float hiddenX() {
        int width = Math.max(0, ((LayoutParams) menuFrame.getLayoutParams()).width);
        return mode == RIGHT ? width : -width;
    }

    private boolean inMenu(float x) {
        int width = menuFrame.getWidth();
        return mode == RIGHT ? x >= getWidth() - width : x < width;
    }

    private boolean inEdge(float x) {
        if (menuShowing || touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        return mode == RIGHT ? x >= getWidth() - edgeSize : x < edgeSize;
    }
}
