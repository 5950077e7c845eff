/*
 * Text view that turns its shadow off while its parent or the view itself is pressed, focused or
 * selected, and back on otherwise. The check is re-run on every drawable state change.
 */
package com.cybozu.kunailite.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextViewの影の描画を制御するクラス。
 * <br/>
 * 親の状態の変化に応じてTextViewの影の設定を実施する。
 */
public class ShadowCtrlTextView extends AppCompatTextView {

    /** 影描画ON/OFFを制御するフラグ。true=影描画ON, false=影描画OFF */
    private boolean shadowEnabled;

	/** 
	 * コンストラクタ。
	 * 
	 * @param context Overrideの為にパススルーする。
	 * @param attrs Overrideの為にパススルーする。
	 */
	public ShadowCtrlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowEnabled = true;
	}
	
	/** 
	 * コンストラクタ。
	 * 
	 * @param context Overrideの為にパススルーする。
	 * @param attrs Overrideの為にパススルーする。
	 * @param defStyle Overrideの為にパススルーする。
	 */
	public ShadowCtrlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		shadowEnabled = true;
	}

	@Override
	protected void drawableStateChanged() {
		// 親がViewかどうかを判定し、
		// 親がViewであれば、親のStateを取得して自身の影描画設定に反映する。
		if((getParent() instanceof View) && shadowEnabled){
			View parent = (View)this.getParent();
			
			// 親のステータスを判定し、Pressedの場合は影を無効化する
			if(parent.isPressed() || 
					parent.isFocused() ||
					parent.isSelected() ||
					this.isPressed() ||
					this.isFocused() ||
					this.isSelected()){
				// Pressedの場合は、影が無効になるように設定
				this.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
			} else {
				// Pressedでない場合は、影が有効になるように設定
				this.setShadowLayer(1f, 0f, 1f, Color.WHITE);
			}
		}
		// 親に対する影描画ON/OFF操作を実施したので、描画状態の更新処理を呼び出す。
		super.drawableStateChanged();
	}
}
