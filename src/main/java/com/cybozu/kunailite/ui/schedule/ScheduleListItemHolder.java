/*
 * Binds one day of a schedule list to a row's views. findViews must run first on the row view,
 * because bind uses the cached views. bind then shows either the event part of the row or the
 * blank part and hides the other. Both parts use the page's shared click listener and carry tags
 * keyed by view ids: the event and day title, or the day title and whether adding is allowed.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.schedule.alarm.ScheduleHelper;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.bean.ScheduleBean;

/**
 * 従来のリスト上にあるViewによる取得の処理を行う。<br>&nbsp;
 */
final class ScheduleListItemHolder {

    ScheduleListItemHolder(SchedulePageFragment2 frag) {
        page = frag;
    }

    /**
     * The page supplies the click listener, the Activity used for text and icons, and the
     * addFooter flag.
     */
    final SchedulePageFragment2 page;

    private TextView timeText, menuText, facilityText, followNumText;

    private ImageView logoIcon, readIcon, privateIcon, hasFollowIcon, acrossIcon, conflictIcon, favoriteIcon,
            syncExceptionIcon;

    private RelativeLayout syncLayout, dailyLayout;

    private LinearLayout blankLayout;

    /**
     * Viewからデータをとりだして代入。
     */
    public void findViews(View rootView) {
        timeText = (TextView) rootView.findViewById(R.id.sc_list_item_time);
        menuText = (TextView) rootView.findViewById(R.id.sc_list_item_menu);
        facilityText = (TextView) rootView.findViewById(R.id.sc_list_item_facility);
        followNumText = (TextView) rootView.findViewById(R.id.sc_list_item_follow_num);

        logoIcon = (ImageView) rootView.findViewById(R.id.sc_list_item_logo);
        privateIcon = (ImageView) rootView.findViewById(R.id.sc_list_item_isprivate);
        readIcon = (ImageView) rootView.findViewById(R.id.sc_list_item_isread);
        hasFollowIcon = (ImageView) rootView.findViewById(R.id.sc_list_item_hasfollow);
        acrossIcon = (ImageView) rootView.findViewById(R.id.sc_list_item_across);
        conflictIcon = (ImageView) rootView.findViewById(R.id.sc_list_item_isconfilict);
        favoriteIcon = (ImageView) rootView.findViewById(R.id.sc_list_item_isfavorite);
        syncExceptionIcon = (ImageView) rootView.findViewById(R.id.sc_list_item_synexception);
        syncLayout = (RelativeLayout) rootView.findViewById(R.id.sc_list_item_sync_layout);
        dailyLayout = (RelativeLayout) rootView.findViewById(R.id.sc_lay_sche_daily);
        blankLayout = (LinearLayout) rootView.findViewById(R.id.lay_sche_blank);
    }

    /**
     * View上にデータを設定。
     * 
     * @param daily
     * @param iEventBean
     */
    public void bind(ScheduleBean daily, EventBean iEventBean) {
        // queryDay comes from h.a on the day's title and is compared only with syncEndDay, in the
        // blank branch.
        long queryDay = androidx.core.app.h.a(daily.getTitle());
        long syncEndDay = ScheduleHelper.getSyncEndMillis();
        // The event branch runs only when an event is given and h.e is false for its owner;
        // otherwise the day is shown as blank.
        if (iEventBean != null && !androidx.core.app.h.e(iEventBean.getOwner())) {
            // 予定付けのリストを表示
            blankLayout.setVisibility(View.GONE);
            dailyLayout.setVisibility(View.VISIBLE);
            // リスナーを設定・日を登録
            dailyLayout.setOnClickListener(page.clickListener);
            // Two tags on one view, keyed by view ids: the event under the daily-layout id and the
            // day title under the blank-layout id.
            dailyLayout.setTag(R.id.sc_lay_sche_daily, iEventBean);
            dailyLayout.setTag(R.id.lay_sche_blank, daily.getTitle());
            // flag, returned by updateAvatarVisibility, decides below whether the comment icon
            // gets a listener.
            boolean flag = KunaiCommonUtil.updateAvatarVisibility(iEventBean.getSettings(), syncLayout,
                    syncExceptionIcon);
            ScheduleHelper.bindTimeText(page.getActivity(), iEventBean, timeText, queryDay);
            menuText.setText(iEventBean.getLocationLabel());
            // 施設情報が無い場合、ブランクを設定する
            String facilityText = ScheduleHelper.buildFacilityText(page.getActivity(), iEventBean);
            // The local String shadows the TextView field, hence this.facilityText; when h.e is
            // true for the text, an empty string is set.
            this.facilityText.setText(androidx.core.app.h.e(facilityText) ? "" : facilityText);

            // 重要度
            ImageView iconView = conflictIcon;
            // 重要？
            if (iEventBean.isImportant()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.schedule_status_attention);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }
            // コメント.
            TextView numText = followNumText;
            ImageView followIcon = hasFollowIcon;
            // コメント画像
            int imageId = iEventBean.getCommentIcon(1);
            followIcon.setImageResource(imageId);
            // ボタンにコメントがついてる場合コメント数を取得して表示
            if (iEventBean.getCommentCount() > 0) {
                // A positive count goes through formatBadgeCount; a zero or negative count clears
                // the text.
                numText.setText(KunaiCommonUtil.formatBadgeCount(iEventBean.getCommentCount()));
            } else {
                numText.setText("");
            }
            // The comment icon gets the event tag and the listener when flag is false or there is
            // at least one comment. With flag true and no comments, neither is set here.
            if (!flag || iEventBean.getCommentCount() != 0) {
                followIcon.setTag(iEventBean);
                followIcon.setOnClickListener(page.clickListener);
            }

            // ロゴ
            LaunchHelper.showFileOrDefaultIcon(logoIcon, "", R.drawable.schedule_list);
            // プライベートアイコンの表示
            ImageView lockIcon = privateIcon;
            String group = iEventBean.getGroup();
            // Exactly three group codes show the lock. Any other value, including null, hides it
            // with INVISIBLE, so its space is kept.
            if ("2".equals(group) || "3".equals(group) || "5".equals(group)) {
                lockIcon.setVisibility(View.VISIBLE);
                lockIcon.setImageResource(R.drawable.schedule_status_lock);
            } else {
                lockIcon.setVisibility(View.INVISIBLE);
            }

            ImageView repeatIcon = acrossIcon;
            ScheduleHelper.bindBannerIcon(iEventBean, repeatIcon);

            // お気に入りアイコン表示
            KunaiCommonUtil.setVisibilityInvisible(favoriteIcon, iEventBean.isVisible());
            // 既読状態設定
            KunaiCommonUtil.setCellStatus(iEventBean.isRead(), readIcon, dailyLayout);

            // 星色変更
            ScheduleHelper.bindStarDrawable(page.getActivity(), iEventBean.isFavorite(), menuText);
        } else {
            // 予定無いの表示

            dailyLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
            // リスナーを設定
            blankLayout.setOnClickListener(page.clickListener);
            // Only the day title is tagged here, under the same key the event branch uses for it.
            blankLayout.setTag(R.id.lay_sche_blank, daily.getTitle());

            TextView canSchEmptyMsg = (TextView) blankLayout.findViewById(R.id.empty_text);

            // addFooter時、同期終了日より前の日は予定を追加できない
            boolean canAdd = !page.addFooter || queryDay >= syncEndDay;
            // With addFooter off, every day allows adding. With it on, syncEndDay 1000 and
            // queryDay 900 give false and the out-of-sync message. The Boolean is stored as a tag
            // under the empty_text id.
            blankLayout.setTag(R.id.empty_text, canAdd);
            if (canAdd) {
                canSchEmptyMsg.setText(R.string.sc_no_schedule);
            } else {
                // 同期外の場合
                canSchEmptyMsg.setText(R.string.sc_no_schedule_out_sync);
            }
        }
    }
}
