/*
 * Builds a toolbar entry of white, single-line, end-ellipsized 12 sp text with an optional icon at
 * its left. The text sits in a full-height container exactly as wide as the content. The icon is
 * loaded in the background as the TextView's left compound drawable, so build reserves its width
 * before it arrives.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

public class IconMenuItem extends MenuEntry {

    /**
     * Text only: image 0 and no listener, so no icon space is reserved unless an icon path or URL
     * is set later.
     */
    public IconMenuItem(int textRes) {
        this(0, null, textRes);
    }
    public IconMenuItem(int imageRes, View.OnClickListener clickListener, int textRes) {
        setClickListener(clickListener);
        setImageRes(imageRes);
        setTextRes(textRes);
        setEnabled(true);
        setLayoutType(7);
        setDisplayMode(8);
        setTextSize(12);
        setPadding(10);
    }
    public IconMenuItem(int imageRes, View.OnClickListener clickListener, String title) {
        setClickListener(clickListener);
        setImageRes(imageRes);
        setTitle(title);
        setEnabled(true);
        setLayoutType(7);
        setDisplayMode(8);
        setTextSize(12);
        setPadding(10);
    }
    @Override
    public void build(Activity activity) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView title = new TextView(activity);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(layoutParams);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.parseColor("#ffffff"));
        title.setTextSize(getTextSize());
        title.setSingleLine(true);
        int draPadding = KunaiCommonUtil.dpToPx(activity, 2);
        title.setCompoundDrawablePadding(draPadding);

        if (getTextRes() != 0) {
            title.setText(getTextRes());
        }
        // When both are set, the title string is applied second and replaces the text resource.
        if(!androidx.core.app.h.e(getTitle())){
            title.setText(getTitle());
        }
        // Holds the wrapper's width, not an icon size: the measured text width plus room for an
        // icon. Text measuring 40.6 px adds 40, since the compound assignment truncates. An icon
        // whose 32 dp and 2 dp come to 64 and 4 px adds 68, giving 108.
        int iconSize = 0;
        if (!androidx.core.app.h.e(title.getText().toString())) {
            iconSize += title.getPaint().measureText(title.getText().toString());
        }

        // Space is reserved as soon as any source is set, before the background load knows whether
        // one yields an image.
        if (getImageRes() != 0
                || getIconPath() != null
                || getIconUrl() != null) {
            iconSize += KunaiCommonUtil.dpToPx(activity, 32) + draPadding;
        }

        loadIconInto(title);

        RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(iconSize, RelativeLayout.LayoutParams.MATCH_PARENT);
        wrapperParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        RelativeLayout wrapper = new RelativeLayout(activity);
        wrapper.setLayoutParams(wrapperParams);
        wrapper.setGravity(Gravity.CENTER);

        wrapper.addView(title);

        setWidth(iconSize);
        setView(wrapper);
    }

}
