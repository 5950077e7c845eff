/*
 * Binds one row of the mail list, whose reused row view contains three layouts: folder, sync bar
 * and mail. bindViews must run once per inflated view before bind, because bind uses the views it
 * looks up. bind picks the layout from the position and the sizes of the fragment's folderList and
 * mailList. It reads the fragment's deleteMode, moveMode and syncEnabled flags to decide swipe and
 * visibility. Clicks on folder, sync and mail rows go to the fragment itself, which reads the
 * bound item from the view tag.
 */
package com.cybozu.kunailite.mail;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.model.MailSummary;
import com.cybozu.kunailite.mail.util.MailViewHelper;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

final class MailItemHolder {

    // menu item
    private LinearLayout swipeButtons;
    private Button deleteButton;
    private Button moveButton;

    // folder item
    private TextView folderNameText;
    private ImageView folderLeftIcon;
    private ImageView folderSyncIcon;
    private LinearLayout folderListItem;

    // sync button
    private TextView folderNeedSyncText;
    private TextView folderNoDataText;
    private LinearLayout syncListItem;
    private Button syncButton;
    private View folderSeparator;

    // mail item
    private TextView mailSubjectText;
    private TextView mailToFromText;
    private TextView mailDateText;
    private ImageView mailReadIcon;
    private ImageView mailStarIcon;
    private ImageView mailAttachIcon;
    private ImageView syncExceptionIcon;
    private RelativeLayout mailLeftLayout;
    private RelativeLayout mailListItem;

    // delete mode
    private RelativeLayout deleteCheckboxArea;
    private CheckBox deleteCheckbox;
    
    // basic item
    SwipeMenuLayout swipeMenuLayout;
    
    final MailListFragment fragment;

    MailItemHolder(MailListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The given view must be the row's SwipeMenuLayout root, since it is cast to one; every other
     * view is found by id beneath it.
     */
    public void bindViews(final View mailItem) {

        swipeMenuLayout = (SwipeMenuLayout) mailItem;

        // init menu item
        swipeButtons = (LinearLayout) mailItem.findViewById(R.id.ll_bts);
        deleteButton = (Button) mailItem.findViewById(R.id.btnDelete);
        moveButton = (Button) mailItem.findViewById(R.id.btnMove);

        // init folder item
        folderListItem = (LinearLayout) mailItem.findViewById(R.id.mail_folder_list_item);
        folderNameText = (TextView) mailItem.findViewById(R.id.mail_folder_item);
        folderLeftIcon = (ImageView) mailItem.findViewById(R.id.mail_folder_leftimage);
        folderSyncIcon = (ImageView) mailItem.findViewById(R.id.mail_folder_left_sync_image);

        // init sync button
        syncListItem = (LinearLayout) mailItem.findViewById(R.id.mail_sync_list_item);
        folderNeedSyncText = (TextView) mailItem.findViewById(R.id.mail_folder_needsync);
        folderNoDataText = (TextView) mailItem.findViewById(R.id.mail_folder_nodata);
        folderSeparator = mailItem.findViewById(R.id.mail_folder_sep);
        syncButton = (Button) mailItem.findViewById(R.id.sync_btn);

        // init mail item
        mailListItem = (RelativeLayout) mailItem.findViewById(R.id.mail_mail_list_item);
        mailSubjectText = (TextView) mailItem.findViewById(R.id.mail_mail_subject);
        mailToFromText = (TextView) mailItem.findViewById(R.id.mail_mail_to_from);
        mailDateText = (TextView) mailItem.findViewById(R.id.mail_mail_date);
        mailReadIcon = (ImageView) mailItem.findViewById(R.id.mail_mail_isread);
        mailStarIcon = (ImageView) mailItem.findViewById(R.id.mail_mail_star);
        mailAttachIcon = (ImageView) mailItem.findViewById(R.id.mail_mail_attach);
        syncExceptionIcon = (ImageView) mailItem.findViewById(R.id.mail_list_item_synexception);
        mailLeftLayout = (RelativeLayout) mailItem.findViewById(R.id.mail_mail_left);

        // init delete mode
        deleteCheckbox = (CheckBox) mailItem.findViewById(R.id.mail_delete_checkbox);
        // The checkbox only mirrors the mail's isSigned state, which bind sets; it does not take
        // taps itself.
        deleteCheckbox.setClickable(false);
        deleteCheckboxArea = (RelativeLayout) mailItem.findViewById(R.id.mail_delete_checkbox_erea);
    }

    /**
     * Row views are reused, so every call first hides all three layouts and resets the swipe state
     * and listeners, then shows the one that fits. With 3 folders and 5 mails, positions 0 to 2
     * are folders, 3 is the sync bar, and 4 to 8 are mails 0 to 4.
     */
    public void bind(final int position) {
        swipeMenuLayout.quickClose();
        // This is only a default: folder and mail rows set swipe again below, so this value sticks
        // only on the sync row.
        swipeMenuLayout.setSwipeEnable(!(fragment.deleteMode && fragment.moveMode));
        swipeButtons.setVisibility(View.VISIBLE);
        folderListItem.setVisibility(View.GONE);
        syncListItem.setVisibility(View.GONE);
        mailListItem.setVisibility(View.GONE);
        // The listeners are rebuilt with the current position because a reused view may have been
        // bound to another row.
        moveButton.setOnClickListener(new FolderSwipeClickListener(this, position));
        deleteButton.setTag(Integer.valueOf(position));
        deleteButton.setOnClickListener(new DeleteClickListener(this, position));
        
        int folderNum = fragment.folderList.size();
        // Positions below the folder count are folder rows.
        if (position < folderNum) {
            folderListItem.setVisibility(View.VISIBLE);
            MailSummary folderItem = (MailSummary) fragment.folderList.get(position);
            folderNameText.setText(MailViewHelper.getBoxTitle(fragment.getActivity(), folderItem));
            KunaiCommonUtil.setVisibleOrGone(folderSyncIcon, folderItem.isRead());
            // extra bottom padding after the last folder
            if (position == folderNum - 1) {
                // The bottom padding of the last folder row is set to 2 pixels.
                folderListItem.setPadding(folderListItem.getPaddingLeft(), folderListItem.getPaddingTop(), folderListItem.getPaddingRight(), 2);
            }
            folderListItem.setTag(folderItem);
            // The tag carries the MailSummary, so the fragment's shared click handler can tell
            // which folder was tapped.
            folderListItem.setOnClickListener(fragment);
            folderLeftIcon.setTag(folderItem);
            folderLeftIcon.setOnClickListener(fragment);
            // Folder rows can never be swiped.
            swipeMenuLayout.setSwipeEnable(false);
        } else if (position == folderNum) {
            syncListItem.setVisibility(View.VISIBLE);
            // The need-sync text and sync button show only when sync is off and neither delete nor
            // move mode is on.
            KunaiCommonUtil.setVisibleOrGone(folderNeedSyncText, !fragment.syncEnabled && !fragment.deleteMode && !fragment.moveMode);
            KunaiCommonUtil.setVisibleOrGone(syncButton, !fragment.syncEnabled && !fragment.deleteMode && !fragment.moveMode);
            // An empty or null mail list shows the no-data text and gives the list view a
            // transparent overscroll footer.
            boolean hasData = !KunaiCommonUtil.isCollectionEmpty(fragment.mailList);
            KunaiCommonUtil.setVisibleOrGone(folderNoDataText, !hasData);
            // fill the list view when there is no mail
            if(hasData)
            	fragment.mailListView.setOverscrollFooter(null);
            else
            	fragment.mailListView.setOverscrollFooter(fragment.getResources().getDrawable(R.color.transparent));
            // The separator needs the same three conditions as the sync button, and also at least
            // one mail.
            KunaiCommonUtil.setVisibleOrGone(folderSeparator, !fragment.syncEnabled && !fragment.deleteMode && !fragment.moveMode && hasData);
            // The sync bar has no swipe menu.
            swipeButtons.setVisibility(View.GONE);
            syncButton.setOnClickListener(fragment);
        } else if (position < fragment.mailList.size() + folderNum + 1) {
            mailListItem.setVisibility(View.VISIBLE);
            // This local shadows the mailListItem layout field, so the layout is reached below as
            // this.mailListItem.
            MailMessage mailListItem = (MailMessage) fragment.mailList.get(position - folderNum - 1);
            if (mailListItem != null) {
                // a mail with status 1 is shown like a read mail and without attachment icon
                boolean gettingHeader = (mailListItem.getStatus() == 1);
                // A mail with status 1 is drawn as read even if isRead is false.
                KunaiCommonUtil.setCellStatus(mailListItem.isRead() || gettingHeader, this.mailReadIcon, this.mailListItem);
                // set delete mode
                KunaiCommonUtil.setVisibleOrGone(deleteCheckboxArea, fragment.deleteMode || fragment.moveMode);
                if (fragment.deleteMode || fragment.moveMode) {
                    // The checkbox is only updated in delete or move mode; otherwise its area is
                    // hidden.
                    deleteCheckbox.setChecked(mailListItem.isSigned());
                }

                mailSubjectText.setText(mailListItem.getDisplayTitle(fragment.getActivity()));
                // getSnippet must hold a number; it is parsed as a long for formatDateOrTime, and
                // any other text throws NumberFormatException.
                mailDateText.setText(KunaiCommonUtil.formatDateOrTime(Long.parseLong(mailListItem.getSnippet())));
                mailToFromText.setText(mailListItem.getDisplayFrom(fragment.getActivity(), fragment.folderType));
                KunaiCommonUtil.setImageVisibility(mailListItem.isSelected(), mailStarIcon);
                // The attachment icon needs headers and a status other than 1.
                KunaiCommonUtil.setVisibleOrGone(mailAttachIcon, !gettingHeader && !KunaiCommonUtil.isCollectionEmpty(mailListItem.getHeaders()));
                // update the avatar and sync exception icons
                boolean syncException = KunaiCommonUtil.updateAvatarVisibility(mailListItem.getContent(), mailLeftLayout, syncExceptionIcon);
                // Swipe is off in delete or move mode and for mails that updateAvatarVisibility
                // reports as sync exceptions.
                swipeMenuLayout.setSwipeEnable(!fragment.deleteMode && !fragment.moveMode && !syncException);
                KunaiCommonUtil.setVisibleOrGone(syncExceptionIcon, syncException);
                // Mail rows route taps to the fragment, which reads the MailMessage from this tag.
                this.mailListItem.setTag(mailListItem);
                this.mailListItem.setOnClickListener(fragment);
            }
        }
    }

}
