/*
 * Two-state switch built from an inflated layout with ON and OFF labels. setChecked stores the
 * state, shows the matching label and picks the background from the dark or light pair. style
 * chooses the pair and must be set before setChecked, since setStyle only stores it.
 */
package com.cybozu.kunailite.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;

public class SwitchView extends LinearLayout {

    private TextView onLabel;
    private TextView offLabel;

    private int[] lightBackgrounds = { R.drawable.button_on, R.drawable.button_off };
    private int[] darkBackgrounds = { R.drawable.button_dark_on, R.drawable.button_dark_off };

    private boolean checked;

    private int style;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.switch_view, this);

        onLabel = (TextView)findViewById(R.id.tx_on);
        offLabel = (TextView) findViewById(R.id.tx_off);

        onLabel.setText("ON");
        offLabel.setText("OFF");
    }
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Style 0, the default, selects the dark pair and any other value the light one; index 0
        // is the checked background and index 1 the unchecked.
        final int[] backgrounds = style == 0 ? darkBackgrounds : lightBackgrounds;
        if (this.checked) {
            onLabel.setVisibility(View.VISIBLE);
            offLabel.setVisibility(View.GONE);
            setBackgroundResource(backgrounds[0]);

        } else {
            onLabel.setVisibility(View.GONE);
            offLabel.setVisibility(View.VISIBLE);
            setBackgroundResource(backgrounds[1]);
        }
        // Only style 1 grays the OFF label text when unchecked.
        if (!this.checked && style == 1){
            offLabel.setTextColor(Color.parseColor("#7f7f7f"));
        }
    }

    public void setStyle(int style) {
        this.style = style;
    }

}
