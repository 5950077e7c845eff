/*
 * View used only for its resources, to build a StateListDrawable from drawable ids for the normal,
 * pressed and focused looks.
 */
package com.cybozu.kunailite.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/***
 * 状態に応じて変化する画像(StateListDrawable)を作成するViewです。
 */
public class SelectorDrawableView extends View {

	/**
	 * コンストラクタ
	 * @param context　Context
	 */
	public SelectorDrawableView(Context context) {
		super(context);
	}

	/**
	 * セレクタ用のStateListDrawableを作成します。
	 * @param nomal ノーマル状態のビューのresId
	 * @param pressed プレスされた状態のビューのresId
	 * @param foucused フォーカス状態のビューのresId
	 * @return セレクタ用StateListDrawable
	 */
	public StateListDrawable createSelectorDrawable(int nomal, int pressed, int foucused) {
		StateListDrawable drawable = new StateListDrawable();

		Drawable normalButton = getResources().getDrawable(nomal);
		Drawable focusedButton = getResources().getDrawable(foucused);
		Drawable pressedButton = getResources().getDrawable(pressed);

		// A StateListDrawable uses the first entry whose state set matches the view's state, so
		// the order of these lines decides which image wins; for example, an enabled, selected
		// view in a focused window shows the pressed image.
		drawable.addState(View.ENABLED_SELECTED_WINDOW_FOCUSED_STATE_SET, pressedButton);
		drawable.addState(View.PRESSED_ENABLED_STATE_SET, pressedButton);
		drawable.addState(View.ENABLED_FOCUSED_STATE_SET, focusedButton);
		drawable.addState(View.ENABLED_STATE_SET, normalButton);
		drawable.addState(View.FOCUSED_STATE_SET, focusedButton);
		drawable.addState(View.EMPTY_STATE_SET, normalButton);
		drawable.addState(View.ENABLED_FOCUSED_WINDOW_FOCUSED_STATE_SET, focusedButton);

		return drawable;
	}
}
