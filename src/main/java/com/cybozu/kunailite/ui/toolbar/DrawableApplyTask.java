/*
 * Applies a loaded icon on the UI thread. A TextView shows it as its left compound drawable, using
 * the 32 dp bounds IconLoadTask already set; any other view takes it as its background. A null
 * drawable changes nothing.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

class DrawableApplyTask implements Runnable {
	final IconLoader                       loader;
	View                                   view;
	Drawable                               drawable;
	
	public DrawableApplyTask(IconLoader loader, Drawable drawable, View view) {
		this.loader = loader;
		this.drawable = drawable;
		this.view = view;
	}

	@Override
	public void run() {
		if (drawable != null) {
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setCompoundDrawables(drawable, null, null, null);
			} else {
				view.setBackgroundDrawable(drawable);
			}
			loader.executor.shutdown();
		}
	}

}
