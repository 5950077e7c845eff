/*
 * Shows a four-page introduction in a ViewPager with previous and next buttons and a row of page
 * dots. The last page's OK button records that the guide has been seen and then moves on.
 * onActivityCreated inflates one view per entry of guideLayouts, builds the dots, and swaps in a
 * DurationScroller so the page animation speed can be set. Button clicks move the pager and call
 * selectPage, which keeps the enabled dot in step with currentPage. Depending on uriFile and the
 * agreed flag, OK either restarts the callback activity or replaces the content with an agreement
 * screen.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.view.DurationScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment用于显示guide页面，包含4个子页面。
 */
public class GuideFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    private ViewPager pager;
    private List pageViews;
    private ImageView[] pageDots;
    /**
     * Index of the page whose dot is enabled; once onActivityCreated has run, exactly one dot is
     * enabled.
     */
    private int currentPage;

    static final int[] guideLayouts = {R.layout.activity_guide1, R.layout.activity_guide2,
            R.layout.activity_guide3, R.layout.activity_guide4};

    /**
     * Read from the arguments and may stay null; when it is null, OK on the callback branch starts
     * nothing.
     */
    private Intent callbackIntent;
    private String uriFile;
    private PageAdapter pagerAdapter;
    private DurationScroller pagerScroller;

    LinearLayout nextButton;
    LinearLayout prevButton;
    TextView okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate; without a bundle, both fields stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            uriFile = bundle.getString("uriFile");
            callbackIntent = bundle.getParcelable("com.cybozu.kunai.guide.callback");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // 初始化指定数量的页面
        pageViews = new ArrayList();

        View view = getView();
        for (int i = 0; i < guideLayouts.length; i++) {
            View pageView = LayoutInflater.from(getActivity()).inflate(guideLayouts[i], null);
            // Only the last page gets the OK button wired up, and it shares this fragment's
            // onClick.
            if (i == guideLayouts.length - 1) { // last page
                okButton = (TextView) pageView.findViewById(R.id.ok_bt);
                okButton.setTag("enter");
                okButton.setOnClickListener(this);
            }
            pageViews.add(pageView);// 设置指定数量页面布局，索引值对应页面索引值，应与layouts数组元素布局对应
        }

        prevButton = (LinearLayout) view.findViewById(R.id.img_pre);
        nextButton = (LinearLayout) view.findViewById(R.id.img_next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pager = (ViewPager) view.findViewById(R.id.vp_guide);
        pagerAdapter = new PageAdapter(this, pageViews);
        pager.setAdapter(pagerAdapter);
        pagerScroller =
                new DurationScroller(pager.getContext(), new AccelerateInterpolator());
        try {
            // Replaces the pager's field "mScroller" with pagerScroller so that setDuration controls page
            // animation speed. Any Throwable, such as a missing field or a type mismatch, is only
            // logged, and the pager keeps its own scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");// 获取ViewPager对象中的Scroller字段
            scrollerField.setAccessible(true);
            scrollerField.set(pager, pagerScroller);
            pagerScroller.setDuration(100);// setDuration时间数值越小，滚动越快。
        } catch (Throwable e) {
            Logger.warning(e);
        }
        // 设置界面切换的监听事件
        pager.addOnPageChangeListener(new PageChangeListener2(this));

        // 把下面选择页面的button加入数组。

        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.ll);
        pageDots = new ImageView[guideLayouts.length];
        int dots_margin = KunaiCommonUtil.dpToPx(getActivity(), 12);
        for (int i = 0; i < guideLayouts.length; i++) { // build bottom page dots.
            pageDots[i] = new ImageView(getActivity());
            pageDots[i].setBackgroundResource(R.drawable.dots_selector);
            linearLayout.addView(pageDots[i]);
            // There is one dot per page, and every dot except the last gets a 12 dp right margin,
            // so gaps sit only between dots.
            if (i != guideLayouts.length - 1) {
                // getLayoutParams is read after addView, when the LinearLayout has already
                // assigned its own LayoutParams, so the cast holds.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pageDots[i].getLayoutParams();
                layoutParams.setMargins(0, 0, dots_margin, 0);
                pageDots[i].setLayoutParams(layoutParams);
            }
            // All dots start disabled, and only page 0's dot is enabled after the loop.
            pageDots[i].setEnabled(false);
            pageDots[i].setOnClickListener(this);
        }

        currentPage = 0;
        pageDots[currentPage].setEnabled(true);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 选择显示那一页
     *
     * @param position 目标页面的位置。
     */
    void selectPage(int position) {
        final int targetPage = position;
        // Out-of-range positions and the current page are ignored. Example: from page 1,
        // selectPage(3) enables dot 3, disables dot 1 and sets currentPage to 3, while
        // selectPage(4) changes nothing.
        if (targetPage >= 0 && targetPage < guideLayouts.length) { // if out of the page index range?
            if (currentPage != targetPage) { // if jump to another page?
                pageDots[targetPage].setEnabled(true);
                pageDots[currentPage].setEnabled(false);
                currentPage = targetPage;
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ok_bt) {
            AppInfo settings = AppInfo.getInstance(getActivity());
            // The guide is marked as shown and saved before any navigation.
            settings.setShowGuide(false);
            settings.save(getActivity());

            if (androidx.core.app.h.e(uriFile)) {
                if (callbackIntent != null) {
                    // CLEAR_TOP removes activities above an existing instance of the callback
                    // target; finish() is then called on getActivity().
                    callbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(callbackIntent);
                    getActivity().finish();
                }
            } else {
                getFragmentManager().popBackStack(null, 1);
                // After the back stack is popped, users who have not agreed get AgreementFragment
                // and all others get AgreementPageFragment, both built with uriFile.
                if (!settings.isAgreed()) {
                    androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, AgreementFragment.newInstance(uriFile, null));
                    transaction.commit();
                } else {
                    androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, AgreementPageFragment.newInstance(uriFile));
                    transaction.commit();
                }
            }

        } else {
            // Any other click, including a page dot, starts from currentPage. Example: on page 0,
            // previous gives -1 and returns; on page 3, next gives 4 and returns; on page 1, next
            // moves to page 2.
            int targetPage = this.currentPage;
            if ((v.getId() == R.id.img_pre) && (--targetPage < 0)) {
                return;
            }
            if (v.getId() == R.id.img_next) {
                targetPage++;
                if (targetPage >= guideLayouts.length) { // if already showing the last page
                    return;
                }
            }
            // The slower 200 duration is set only around this button-driven setCurrentItem, and it
            // is reset to 100 afterwards.
            pagerScroller.setDuration(200);
            if (targetPage >= 0 && targetPage < guideLayouts.length) { // if out of the page index range?
                pager.setCurrentItem(targetPage);
            }
            // selectPage runs right after setCurrentItem, so the dots follow the button press.
            selectPage(targetPage);
            pagerScroller.setDuration(100);
        }
    }
}
