/*
 * Base for toolbar entries, holding the settings each entry is configured with. Subclasses
 * override build to create the entry's view, store it with setView and record its pixel width with
 * setWidth. getView returns that view after applying the enabled state and click listener, so
 * build must run first. Icon sources are the image resource, a local file path and a URL, loaded
 * through loadIconInto.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.app.Activity;
import android.view.View;

public class MenuEntry {

    private int                    textRes;
    private int                    backgroundRes;
    private int                    imageRes;
    private int                    order;
    private String                 title;
    private String                 iconUrl;
    private String                 iconPath;
    /**
     * Pixels, as set by build from measured text or dp conversions; stays 0 when build is not
     * overridden.
     */
    private float                  width;
    private int                    padding;
    private int                    textSize;

    private View                   view;

    private boolean                enabled;

    /**
     * 8 = on the bar, 9 = in the overflow list, 10 = at the right edge.
     */
    private int                    displayMode;

    /**
     * 6 = left aligned, 7 = right aligned.
     */
    private int                    layoutType;

    private View.OnClickListener   clickListener;

    /**
     * The default creates no view, so setView must be called before getView on such an entry.
     */
    public void build(Activity activity) {
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getPadding() {
        return padding;
    }

    public String getTitle() {
        return title;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * The state is reapplied on every call. An enabled entry with a listener becomes clickable
     * with it attached. An enabled entry without one keeps the view's own click state, and a
     * disabled entry is drawn at half opacity.
     */
    public View getView() {
        view.setEnabled(enabled);
        if (enabled) {
            if (clickListener != null) {
                view.setClickable(true);
                view.setOnClickListener(clickListener);
            }
        } else {
            view.setAlpha(0.5f);
        }
        return view;
    }

    public float getWidth() {
        return width;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getOrder() {
        return order;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Each call builds a new IconLoader with its own file cache and thread pool and returns at
     * once. The icon reaches the view later on the UI thread, or never when no source yields a
     * drawable.
     */
    public void loadIconInto(View view) {
        IconLoader loader = new IconLoader(this, view.getContext());
        loader.load(view);
    }

    /**
     * Entries start visible; populateItems turns off those the screen does not offer.
     */
    private boolean                visible = true;

    /**
     * Most rows a dropdown list shows at once; 0 means no limit.
     */
    private int                    maxVisibleItems;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
    }

}
