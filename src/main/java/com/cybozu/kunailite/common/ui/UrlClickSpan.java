/*
 * Link span used by KunaiUrlTextView: it keeps its address for getUrl and, on a tap, starts an
 * ACTION_VIEW intent from the text view's context.
 */
package com.cybozu.kunailite.common.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * URLがクリックされた場合の処理を記述します。
 * このクラスではURLを外部のアプリで開きます。
 *
 */
class UrlClickSpan extends ClickableSpan {

    private final KunaiUrlTextView textView;

    private final String url;

    UrlClickSpan(KunaiUrlTextView theUrlTextView, String theUrl, EmptyMarker theMarker) {
        textView = theUrlTextView;
        url = theUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onClick(View widget) {
        try {
            // When no app can handle the address, the exception is caught and dropped, so the tap
            // does nothing.
            textView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException aex) {}
    }
}
