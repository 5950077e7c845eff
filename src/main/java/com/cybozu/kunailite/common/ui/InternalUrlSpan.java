/*
 * Link span that opens an http or https URL inside the app by adding a BrowserFragment for it to
 * the hosting activity's container.
 */
package com.cybozu.kunailite.common.ui;

import android.content.ActivityNotFoundException;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.BrowserFragment;

/**
 * http/httpsのURLがクリックされた場合の処理を記述します。
 * このクラスではURLをアプリ内の画面で表示します。
 *
 */
final class InternalUrlSpan extends UrlClickSpan {

    final KunaiUrlTextView urlTextView;

    InternalUrlSpan(KunaiUrlTextView theUrlTextView, String theUrl, EmptyMarker theMarker) {
        // The marker argument is ignored, and null is passed on.
        super(theUrlTextView, theUrl, null);
        urlTextView = theUrlTextView;
    }
    @Override
    public void onClick(View widget) {
        try {
                // The view's context must be a FragmentActivity, or this cast fails.
                FragmentTransaction ft = ((FragmentActivity) urlTextView.getContext()).
                        getSupportFragmentManager().beginTransaction();
                // The transaction goes on the back stack, so Back removes the browser and returns
                // to the previous screen.
                ft.addToBackStack(null);
                ft.add(R.id.container,
                        BrowserFragment.newInstance(getUrl()));
                ft.commit();
        } catch (ActivityNotFoundException aex) {}
    }
}
