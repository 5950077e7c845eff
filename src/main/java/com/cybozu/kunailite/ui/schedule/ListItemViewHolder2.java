/*
 * Fills one list row from a timestamped item and picks its fields by the item's runtime type:
 * schedule event, comment, or mail message. bindViews has to run once on the row view before bind,
 * because bind writes to the views found there and null-checks only the follow area. Steps shared
 * by all types come first (content tag and click target, notified time, favorite reset, logo,
 * section header), then at most one type branch sets the read state, texts and icons. The
 * favorite-list fragment is the click listener for both the content area and the follow icon, and
 * each of those views carries in its tag the item a click refers to.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.Timestamped;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.type.FolderType;
import com.cybozu.kunailite.message.bean.CommentItem;
import com.cybozu.kunailite.schedule.alarm.ScheduleHelper;
import com.cybozu.kunailite.schedule.bean.EventBean;

import java.util.List;

final class ListItemViewHolder2 {
    private ImageView logoView;

    private FrameLayout followStatusLayout;

    /**
     * Receives clicks on the content area and the follow icon, and supplies the activity that the
     * event and mail branches need for their texts.
     */
    final FavoriteListFragment clickListener;

    private ImageView acrossIcon;

    private TextView senderView;

    private View contentLayout;

    private TextView notifiedTimeView;

    private TextView facilityView;

    private ImageView followIcon;

    private LinearLayout headerLayout;

    private TextView headerText;

    private ImageView readIcon;

    private ImageView syncErrorIcon;

    private ImageView favoriteIcon;

    private RelativeLayout syncLayout;

    private TextView menuView;

    private ImageView privateIcon;

    private TextView timeView;

    private TextView followNumView;

    ListItemViewHolder2(FavoriteListFragment clickListener) {
        super();
        this.clickListener = clickListener;
    }

    public void bindViews(View v) {
        this.timeView = (TextView) v.findViewById(R.id.item_time);
        this.menuView = (TextView) v.findViewById(R.id.item_menu);
        this.facilityView = (TextView) v.findViewById(R.id.item_facility);
        this.followNumView = (TextView) v.findViewById(R.id.item_follow_num);
        this.logoView = (ImageView) v.findViewById(R.id.item_logo);
        this.privateIcon = (ImageView) v.findViewById(R.id.item_isprivate);
        this.readIcon = (ImageView) v.findViewById(R.id.item_isread);
        this.followIcon = (ImageView) v.findViewById(R.id.item_hasfollow);
        this.followStatusLayout = (FrameLayout) v.findViewById(R.id.item_follow_status);
        this.acrossIcon = (ImageView) v.findViewById(R.id.item_across);
        this.favoriteIcon = (ImageView) v.findViewById(R.id.item_isfavorite);
        this.syncErrorIcon = (ImageView) v.findViewById(R.id.item_synexception);
        this.syncLayout = (RelativeLayout) v.findViewById(R.id.item_sync_layout);
        this.notifiedTimeView = (TextView) v.findViewById(R.id.item_notified_time);
        this.contentLayout = v.findViewById(R.id.content_lay);
        this.senderView = (TextView)v.findViewById(R.id.sender);
        this.headerLayout = (LinearLayout)v.findViewById(R.id.common_list_item_header);
        this.headerText = (TextView)v.findViewById(R.id.common_list_item_header_text);
    }

    public void bind(ListItemData listItemData) {
        Timestamped typeData = listItemData.getInfo();
        // One listener serves every row, so the item itself travels in the tag.
        this.contentLayout.setTag(typeData);
        this.contentLayout.setOnClickListener(this.clickListener);
        // The follow area may be absent from the layout, hence the null check; it starts visible
        // here and only the comment branch may hide it again.
        if(this.followStatusLayout != null) {
            this.followStatusLayout.setVisibility(View.VISIBLE);
        }
        this.notifiedTimeView.setText(KunaiCommonUtil.formatDateOrTime(typeData.getTimestamp()));
        // Reset for every row; only the event branch sets it again from the item, so comment and
        // mail rows always keep this value.
        KunaiCommonUtil.setVisibilityInvisible(this.favoriteIcon, true);
        LaunchHelper.showFileOrDefaultIcon(this.logoView, listItemData.getKey(), listItemData.getPosition());
        this.headerText.setText(listItemData.getLabel());
        // The same label fills the header text and, through h.e, decides whether the header is
        // shown or gone.
        KunaiCommonUtil.setVisibleOrGone(this.headerLayout, !h.e(listItemData.getLabel()));
        // Each typed branch returns or ends the method, so at most one applies; an item of any
        // other type keeps only the shared bindings above.
        if(typeData instanceof EventBean) {
            EventBean eventBean = (EventBean)typeData;
            KunaiCommonUtil.setCellStatus(eventBean.isRead(), this.readIcon, this.contentLayout);
            // The returned flag decides in setFollowStatus whether a zero follow count disables
            // the follow icon.
            boolean showSync = KunaiCommonUtil.updateAvatarVisibility(eventBean.getSettings(), this.syncLayout, this.syncErrorIcon);
            ScheduleHelper.bindTimeText(this.clickListener.getActivity(), eventBean, this.timeView, 0L);
            this.setFollowStatus(eventBean, eventBean.getCommentCount(), eventBean.getCommentIcon(1), showSync);
            // The private icon depends on the group code being "2" or "3"; getGroup must not
            // return null here, since equals is called on it.
            KunaiCommonUtil.setVisibilityInvisible(this.privateIcon, (eventBean.getGroup().equals("2")
                    || eventBean.getGroup().equals("3")));
            ScheduleHelper.bindBannerIcon(eventBean, this.acrossIcon);
            this.menuView.setText(eventBean.getLocationLabel());
            this.facilityView.setText(ScheduleHelper.buildFacilityText(this.clickListener.getActivity(), eventBean));
            KunaiCommonUtil.setVisibilityInvisible(this.favoriteIcon, eventBean.isVisible());
            ScheduleHelper.bindStarDrawable(this.clickListener.getActivity(), true, this.menuView);
            return;
        }

        if(typeData instanceof CommentItem) {
            CommentItem commentItem = (CommentItem)typeData;
            KunaiCommonUtil.setCellStatus(commentItem.isRead(), this.readIcon, this.contentLayout);
            this.menuView.setText(commentItem.getSubject());
            this.facilityView.setText(commentItem.getText());
            this.senderView.setText(commentItem.getSenderName());
            // As in the event branch, this flag steers how setFollowStatus treats a zero count.
            boolean showCommentSync = KunaiCommonUtil.updateAvatarVisibility(commentItem.getTransfer(), this.syncLayout, this.syncErrorIcon);
            if(this.followStatusLayout != null) {
                this.followStatusLayout.setVisibility(commentItem.isFollowHidden() ? View.INVISIBLE : View.VISIBLE);
            }
            // Depending on its id, the comment is passed as the follow icon's tag;
            // otherwise the tag is null.
            this.setFollowStatus((h.e(commentItem.getId()) ? null : commentItem), commentItem.getFollowCount(), commentItem.getIconResource(), showCommentSync);
            KunaiCommonUtil.setVisibilityInvisible(this.privateIcon, commentItem.isHasAttachment());
            return;
        }
        if (typeData instanceof MailMessage) {
            MailMessage mailMessage = (MailMessage)typeData;
            // Status 1 counts as read and never shows the private icon. Other messages show
            // it when they have headers.
            boolean isMarked = mailMessage.getStatus() == 1;
            KunaiCommonUtil.setCellStatus(mailMessage.isRead() || isMarked, readIcon, contentLayout);
            facilityView.setText(mailMessage.getDisplayTitle(clickListener.getActivity()));
            senderView.setText(mailMessage.getDisplayFrom(clickListener.getActivity(), FolderType.InBOX.getCode()));
            List headers = mailMessage.getHeaders();
            KunaiCommonUtil.setVisibilityInvisible(privateIcon, !KunaiCommonUtil.isCollectionEmpty(headers) && !isMarked);
            // The returned flag is not used for mail, and setFollowStatus is not called for this
            // type.
            KunaiCommonUtil.updateAvatarVisibility(mailMessage.getContent(), syncLayout, syncErrorIcon);
        }
    }

    /**
     * Sets the follow icon and count. When sync is shown, the icon is enabled only for a nonzero
     * count, and a zero count leaves the tag and click listener untouched. When sync is not shown,
     * the icon is enabled.
     */
    private void setFollowStatus(Object refData, int num, int icon, boolean showSync) {
        this.followIcon.setImageResource(icon);
        this.followNumView.setText(KunaiCommonUtil.formatBadgeCount(num));
        // For example, showSync true with num 0 disables the icon and returns before the tag is
        // set; num 3 enables it and stores refData with the shared listener.
        if(showSync) {
            if(num == 0) {
                this.followIcon.setEnabled(false);
            }
            else {
                this.followIcon.setEnabled(true);
            }
        } else {
            this.followIcon.setEnabled(true);
        }

        if(showSync && num == 0) {
            return;
        }

        // refData is the event, the comment or null, as chosen in bind; it reaches the shared
        // listener with the icon view.
        this.followIcon.setTag(refData);
        this.followIcon.setOnClickListener(this.clickListener);
    }
}
