/*
 * Text view that turns URLs in its text into links and handles taps on them itself. After text is
 * set, linkifyUrlSpans replaces each URLSpan with an app span: an InternalUrlSpan for http and
 * https, and a UrlClickSpan otherwise. onTouchEvent then finds the span under the finger and calls
 * its onClick when a press on it is released before the long-press timeout.
 */
package com.cybozu.kunailite.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * URL文字列にリンクを付与するカスタムテキストビューです。
 * リンクのクリック時に独自の処理を行います。
 */
public class KunaiUrlTextView extends AppCompatTextView {
    /** 最後にタッチされた時間を保持します。*/
    private long lastTouchTime = -1;

    /**
     * コンストラクタ
     * @param context Context
     */
    public KunaiUrlTextView(Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     */
    public KunaiUrlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle 使用するデフォルトスタイル
     */
    public KunaiUrlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The auto-link mask makes setText add the URLSpans that linkifyUrlSpans later converts.
        setAutoLinkMask(15);
        // onTouchEvent clicks the links; a link movement method would click them a second time.
        setLinksClickable(false);
    }

    /**
     * テキスト中のURLSpanを独自のクリック処理付きのスパンに置き換えて再設定します。
     */ 
    public void linkifyUrlSpans() {
        CharSequence text = getText();
        // Text that is not Spannable carries no URLSpans, so nothing is done.
        if (!(text instanceof Spannable)) return;
        int end = text.length();
        Spannable sp = (Spannable)getText();
        URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
        SpannableStringBuilder linkSpans = new SpannableStringBuilder(text);
        // All spans are removed from the copy, not only URL spans, so the result carries just the
        // new link spans.
        linkSpans.clearSpans();
        for (URLSpan urlSpan : urlSpans) {
            UrlClickSpan urlSpanWithCallback;
            Uri url = Uri.parse(urlSpan.getURL());
            // The scheme is compared ignoring case, so an upper-case HTTPS link also opens inside
            // the app.
            if(url.getScheme().equalsIgnoreCase("http")||url.getScheme().equalsIgnoreCase("https")){
                urlSpanWithCallback = new InternalUrlSpan(this, urlSpan.getURL(), null);
            }else{
                urlSpanWithCallback = new UrlClickSpan(this, urlSpan.getURL(), null);
            }
            // Each new span covers exactly the range of the URLSpan it replaces.
            linkSpans.setSpan(urlSpanWithCallback,
                    sp.getSpanStart(urlSpan),
                    sp.getSpanEnd(urlSpan),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        super.setText(linkSpans);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text != null && text instanceof Spannable) {
            Spannable buffer = (Spannable) text;
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates are made relative to the text by removing padding and adding
                // scroll; the layout then maps them to a line and a character offset.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width range at the offset returns every clickable span covering that
                // character; only the first is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // A click fires only if the press on a link began within the long-press
                        // timeout. If that timeout were 500 ms, a release 300 ms after the down
                        // clicks and one after 700 ms does not. Before any down, lastTouchTime is
                        // -1, so the gap is huge and nothing fires.
                        if (System.currentTimeMillis() - lastTouchTime <= ViewConfiguration.getLongPressTimeout()) {
                            link[0].onClick(this);
                            Selection.removeSelection(buffer);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // The pressed link is highlighted by selecting its range; a click clears
                        // the selection again.
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                        lastTouchTime = System.currentTimeMillis();
                    }
                }
            }
        }
        // The event always goes on to the base class, so the view's usual touch handling still
        // runs after a link click.
        return super.onTouchEvent(event);
    }
}
