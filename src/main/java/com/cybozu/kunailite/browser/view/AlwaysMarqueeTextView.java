/*
 * Text view that reports itself as selected at all times; its three constructors only forward to
 * AppCompatTextView, so it can be built from code or from a layout like a normal text view.
 */
package com.cybozu.kunailite.browser.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AlwaysMarqueeTextView extends AppCompatTextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Always reports selected so the marquee keeps scrolling without focus.
    @Override
    public boolean isSelected() {
        return true;
    }
}
