/*
 * Binds one notification row to a NotificationQuery by choosing a branch on the record type and
 * the module id. The branches cover deleted records, schedule events, message comments, workflow
 * petitions, mail and a generic fallback. findViews must run once on the inflated row before bind
 * or setBackgroundRes, because both use the cached views. The owning NotificationListFragment
 * supplies the icon map and the activity. It also receives clicks on the row and on the follow
 * icon, which carry the bound object as their view tag.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.bean.NotificationQuery;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.ChangeOperation;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.type.FolderType;
import com.cybozu.kunailite.message.bean.CommentItem;
import com.cybozu.kunailite.schedule.alarm.ScheduleHelper;
import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.workflow.model.Petition;

/**
 * ViewHolder for notification list item views
 * 
 */
final class ListItemViewHolder {

  private TextView timeView;
  private TextView menuView;
  private TextView facilityView;
  private TextView followNumView;
  private ImageView logoView;
  private ImageView privateIcon;
  private ImageView readIcon;
  private ImageView followIcon;
  private ImageView acrossIcon;
  private ImageView favoriteIcon;
  private ImageView syncErrorIcon;
  private RelativeLayout syncLayout;
  private TextView notifiedTimeView;
  private View contentLayout;
  private TextView senderView;
  private View urgentView;

  /**
   * Used three ways: as the click listener for the row and the follow icon, as the source of the
   * smallIcons map, and as the source of the activity for resources.
   */
  final NotificationListFragment listener;

  ListItemViewHolder(NotificationListFragment listener) {
    this.listener = listener;
  }

  public void findViews(View view) {
    this.timeView = (TextView) view.findViewById(R.id.item_time);
    this.menuView = (TextView) view.findViewById(R.id.item_menu);
    this.facilityView = (TextView) view.findViewById(R.id.item_facility);
    this.followNumView = (TextView) view.findViewById(R.id.item_follow_num);
    this.logoView = (ImageView) view.findViewById(R.id.item_logo);
    this.privateIcon = (ImageView) view.findViewById(R.id.item_isprivate);
    this.readIcon = (ImageView) view.findViewById(R.id.item_isread);
    this.followIcon = (ImageView) view.findViewById(R.id.item_hasfollow);
    this.acrossIcon = (ImageView) view.findViewById(R.id.item_across);
    this.favoriteIcon = (ImageView) view.findViewById(R.id.item_isfavorite);
    this.syncErrorIcon = (ImageView) view.findViewById(R.id.item_synexception);
    this.syncLayout = (RelativeLayout) view.findViewById(R.id.item_sync_layout);
    this.notifiedTimeView = (TextView) view.findViewById(R.id.item_notified_time);
    this.contentLayout = view.findViewById(R.id.content_lay);
    this.senderView = (TextView) view.findViewById(R.id.sender);
    this.urgentView = view.findViewById(R.id.urgent);
  }

  /**
   * The record type is read from getCc and the module id from getDate. Record type "2" is checked
   * before any module type, so such rows take the first branch whatever their module.
   */
  public void bind(NotificationQuery query, boolean isTwoPane) {
    this.contentLayout.setOnClickListener(this.listener);

    MailRecord item = query.getItem();
    String recordType = item.getCc();
    String moduleId = item.getDate();
    // The small icon is looked up by module id, and the module's default icon resource is passed
    // alongside it to showFileOrDefaultIcon.
    String logo = (String) this.listener.smallIcons.get(moduleId);
    Object data = query.getData();

    this.notifiedTimeView.setText(KunaiCommonUtil.formatDateOrTime(
        androidx.core.app.h.a(item.getMessageId())));

    LaunchHelper.showFileOrDefaultIcon(this.logoView, logo, LaunchHelper.getModuleIconRes(moduleId));

    ChangeOperation operation = ChangeOperation.DELETE;
    if ("2".equals(recordType)) {
      this.menuView
          .setText(androidx.core.app.h.e(item.getSubject()) ? this.listener.getActivity().getString(
              R.string.delete) : item.getSubject());
      this.facilityView.setText(item.getBcc());

      // The read icon's visibility follows whether getFrom is "1".
      boolean numIsGone = "1".equals(item.getFrom());
      KunaiCommonUtil.setImageVisibility(numIsGone, this.readIcon);
      this.senderView.setText(item.getFolder());
      // Here the tag is the whole query, not the query's data object.
      this.contentLayout.setTag(query);
    } else if (AppTypeMatcher.isScheduleApp(moduleId)) {
      // The cast assumes a schedule module's data is an EventBean; any other type throws
      // ClassCastException.
      EventBean event = (EventBean) data;
      KunaiCommonUtil.setImageVisibility(event.isRead(), this.readIcon);
      // Groups "2" and "3" show the private icon. A null group throws here.
      boolean groupIsPrivate = event.getGroup().equals("2") || event.getGroup().equals("3");
      KunaiCommonUtil.setVisibilityInvisible(this.privateIcon, groupIsPrivate);
      // The boolean returned here is passed to bindFollowIcon as hasConflict. With hasConflict
      // set, a comment count of 0 disables the follow icon.
      boolean isOwn = KunaiCommonUtil.updateAvatarVisibility(event.getSettings(),
        this.syncLayout, this.syncErrorIcon);
      ScheduleHelper.bindTimeText(this.listener.getActivity(), event, this.timeView, 0L);
      this.bindFollowIcon(event, event.getCommentCount(), event.getCommentIcon(1), isOwn);
      ScheduleHelper.bindBannerIcon(event, this.acrossIcon);
      boolean visible = event.isVisible();
      KunaiCommonUtil.setVisibilityInvisible(this.favoriteIcon, visible);

      this.menuView.setText(event.getLocationLabel());
      this.facilityView.setText(ScheduleHelper.buildFacilityText(
        this.listener.getActivity(), event));
      boolean starred = event.isFavorite();
      ScheduleHelper.bindStarDrawable(this.listener.getActivity(), starred, this.menuView);
      this.contentLayout.setTag(event);
    } else if (AppTypeMatcher.isMessageApp(moduleId) && isTwoPane) {
      CommentItem commentItem = (CommentItem) data;
      KunaiCommonUtil.setImageVisibility(commentItem.isRead(), this.readIcon);
      this.menuView.setText(commentItem.getSubject());
      this.facilityView.setText(commentItem.getText());
      this.senderView.setText(commentItem.getSenderName());
      KunaiCommonUtil.setVisibilityInvisible(this.favoriteIcon, commentItem.isFavorite());
      boolean isOwn = KunaiCommonUtil.updateAvatarVisibility(commentItem.getTransfer(),
        this.syncLayout, this.syncErrorIcon);
      // When the comment id is empty, both the follow icon tag and the row tag are null.
      this.bindFollowIcon(androidx.core.app.h.e(commentItem.getId()) ? null : commentItem, commentItem.getFollowCount(),
        commentItem.getIconResource(), isOwn);
      KunaiCommonUtil.setVisibilityInvisible(this.privateIcon, commentItem.isHasAttachment());
      this.contentLayout.setTag(androidx.core.app.h.e(commentItem.getId()) ? null : commentItem);
    } else if (AppTypeMatcher.isWorkflowApp(moduleId)) {
      // When h.e holds for the logo and the module id is the workflow prefix, the icon is looked
      // up again using the part after the first ".". For "x.y" that is "y". With no ".", indexOf
      // gives -1 and substring(0) keeps the whole id.
      if (androidx.core.app.h.e(logo)
          && AppType.WORKFLOW.getPrefix().equals(moduleId)) {
        logo = (String) this.listener.smallIcons.get(moduleId.substring(moduleId.indexOf(".") + 1));
        LaunchHelper.showFileOrDefaultIcon(this.logoView, logo, LaunchHelper.getModuleIconRes(moduleId));
      }
      Petition petition = (Petition) data;
      // Unlike the schedule and message branches, the result here is discarded, because petitions
      // have no follow icon to bind.
      KunaiCommonUtil.updateAvatarVisibility(petition.getStatus(), this.syncLayout, this.syncErrorIcon);
      KunaiCommonUtil.setVisibleOrGone(this.urgentView, petition.getUnread());
      KunaiCommonUtil.setVisibilityInvisible(this.privateIcon, petition.getEditable());
      this.senderView.setText(petition.getApplicant().getName());
      this.menuView.setText(petition.getApplicantName());
      this.facilityView.setText(petition.getFormName());
      ScheduleUtil.setStatusBackground(this.facilityView,
          petition.getPriority());
      this.contentLayout.setTag(petition);
    } else if (AppTypeMatcher.isMailApp(moduleId) && isTwoPane) {
      MailMessage message = (MailMessage) data;
      // Status 1 marks a draft. A draft passes the read-icon condition even when unread, and it
      // never gets the private icon, even when it has headers.
      boolean isDraft = message.getStatus() == 1;
      this.facilityView.setText(message.getDisplayTitle(this.listener.getActivity()));
      this.senderView.setText(message.getDisplayFrom(this.listener.getActivity(), FolderType.InBOX.getCode()));
      KunaiCommonUtil.setImageVisibility(message.isRead() || isDraft, this.readIcon);
      KunaiCommonUtil.setVisibilityInvisible(this.favoriteIcon, message.isSelected());
      KunaiCommonUtil.setVisibilityInvisible(this.privateIcon,
          !KunaiCommonUtil.isCollectionEmpty(message.getHeaders())
              && !isDraft);
      KunaiCommonUtil.updateAvatarVisibility(message.getContent(), this.syncLayout, this.syncErrorIcon);
      this.contentLayout.setTag(message);
    } else {
      KunaiCommonUtil.setImageVisibility("1".equals(item.getFrom()), this.readIcon);
      this.menuView.setText(item.getBcc());
      this.facilityView.setText(item.getSubject());
      this.senderView.setText(item.getFolder());
      this.contentLayout.setTag(query);
    }
  }

  /**
   * set background resource
   * 
   * @param id
   */
  public void setBackgroundRes(int id) {
    // contentLayout comes from findViews, so that method must have run first.
    this.contentLayout.setBackgroundResource(id);
  }

  /**
   * The icon and count are always made visible. Only when hasConflict is set does count decide the
   * enabled state: a count of 0 disables the icon and attaches no tag or listener. Otherwise the
   * icon is enabled.
   */
  private void bindFollowIcon(Object data, int count, int iconRes, boolean hasConflict) {
    this.followIcon.setVisibility(View.VISIBLE);
    this.followIcon.setImageResource(iconRes);

    this.followNumView.setVisibility(View.VISIBLE);
    this.followNumView.setText(KunaiCommonUtil.formatBadgeCount(count));

    if (hasConflict) {
      if (count == 0) {
        this.followIcon.setEnabled(false);
      } else {
        this.followIcon.setEnabled(true);
      }
    } else {
      this.followIcon.setEnabled(true);
    }

    // When the icon is disabled, the tag and listener are left untouched rather than cleared. A
    // recycled row therefore keeps whatever an earlier bind set on it.
    if (!hasConflict || count != 0) {
      this.followIcon.setTag(data);
      this.followIcon.setOnClickListener(this.listener);
    }
  }

}
