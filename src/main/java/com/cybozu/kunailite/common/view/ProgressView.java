/*
 * Wraps an inflated layout holding a text view and a progress bar, keeping progress as a
 * fractional sum so small steps add up. Callers set max, then call advance repeatedly; the bar
 * shows the integer part of the running sum of step/max. attach inserts the layout at index 0 of a
 * parent, first removing it from any earlier parent, and detach removes it.
 */
package com.cybozu.kunailite.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;

public class ProgressView {

    private final RelativeLayout root;
    private final TextView description;
    private final ProgressBar bar;

    private int max;
    private double fraction;

    public ProgressView(Context context) {
        this.root = (RelativeLayout)
                LayoutInflater.from(context).inflate(R.layout.common_ui_text_progress, null);

        description = (TextView) root.findViewById(R.id.desc);
        bar = (ProgressBar) root.findViewById(R.id.bar);
        reset();
    }


    /**
     * 指定したステップ値だけ進捗を進めます。
     *
     * @param step     進捗
     * @param progress テキスト
     */
    public void advance(int step, String progress) {
        description.setText(h.b((Object) progress));
        // With max 3 and step 100 three times, fraction goes 33.33, 66.67, 100.0 and the bar shows
        // 33, 66, 100; truncating each step alone would end at 99.
        fraction += (double) step / max;
        bar.setProgress((int) fraction);
    }

    /**
     * 進捗を{@code 0}にして、直前のテキストもクリアします。
     */
    public void reset() {
        bar.setProgress(0);
        description.setText("");
        // max returns to 1 so advance never divides by zero before setMax is called.
        max = 1;
        fraction = 0.0;
    }

    /**
     * プログレスバーを進捗UIから削除します。
     */
    public void detach() {
        if (parent != null) {
            parent.removeView(root);
            parent = null;
        }
    }

    private ViewGroup parent;

    public void attach(ViewGroup parent) {
        if (this.parent != null) {
            this.parent.removeView(root);
        }
        parent.addView(root, 0);
        this.parent = parent;
    }

    /**
     * Does not clear fraction, so earlier advances still count unless reset is called first.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return bar.getProgress();
    }

}
