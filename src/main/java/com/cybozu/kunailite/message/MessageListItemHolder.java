/*
 * Holds the child views of one list row and fills them for a given position. The row layout
 * contains three sections: an entry from messageList, a single sync row, and an entry from
 * folderList. bindItem hides all three and then shows the one that matches the position, using the
 * same index split as MessageListAdapter. Each clickable view gets MessageListFragment as its
 * click listener, and most of them are also tagged with the bean shown in that row.
 */
package com.cybozu.kunailite.message;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.CommentInfo;
import com.cybozu.kunailite.message.bean.CommentItem;

/*
 * package
 */
final class MessageListItemHolder {
    private TextView messageSubjectText, messageToText,
            messageDateText, followNoText;
    private TextView messageContentText;
    private ImageView followImage, readImage,
            starImage, attachImage;
    private ImageView syncExceptionImage;
    private RelativeLayout messageLeftLayout, messageListItem;
    private TextView folderNameText, needSyncText;
    private TextView noDataText;
    private View folderSeparator;
    private ImageView folderSyncImage, folderLeftImage;
    private LinearLayout folderListItem, syncListItem;
    private Button syncButton;

    final MessageListFragment owner;

    MessageListItemHolder(MessageListFragment messagelistfragmentRef) {
        super();
        owner = messagelistfragmentRef;
    }

    /**
     * Must be called once on a newly inflated row before bindItem, because bindItem uses these
     * fields without checking them for null.
     */
    public void bindViews(View view) {

        folderListItem = (LinearLayout) view.findViewById(R.id.ms_folder_list_item);
        folderNameText = (TextView) view.findViewById(R.id.ms_folder_item);
        folderSyncImage = (ImageView) view.findViewById(R.id.ms_folder_left_sync_image);
        folderLeftImage = (ImageView) view.findViewById(R.id.ms_folder_leftimage);

        syncListItem = (LinearLayout) view.findViewById(R.id.ms_sync_list_item);
        needSyncText = (TextView) view.findViewById(R.id.message_folder_needsync);
        noDataText = (TextView) view.findViewById(R.id.message_folder_nodata);
        folderSeparator = (View) view.findViewById(R.id.message_folder_sep);
        syncButton = (Button) view.findViewById(R.id.sync_btn);

        messageListItem = (RelativeLayout) view
                .findViewById(R.id.ms_message_list_item);
        messageSubjectText = (TextView) view.findViewById(R.id.ms_message_subject);
        messageToText = (TextView) view.findViewById(R.id.ms_message_to);
        messageDateText = (TextView) view.findViewById(R.id.ms_message_date);
        followNoText = (TextView) view.findViewById(R.id.ms_follow_no);
        messageContentText = (TextView) view.findViewById(R.id.ms_message_content);
        followImage = (ImageView) view.findViewById(R.id.ms_message_follow);
        readImage = (ImageView) view.findViewById(R.id.ms_message_isread);
        starImage = (ImageView) view.findViewById(R.id.ms_message_star);
        attachImage = (ImageView) view.findViewById(R.id.ms_message_attach);
        syncExceptionImage = (ImageView) view
                .findViewById(R.id.ms_list_item_synexception);
        messageLeftLayout = (RelativeLayout) view
                .findViewById(R.id.ms_message_left_left);
    }

    public void bindItem(int position) {
        // Recycled rows keep the visibility set for their previous position. Hiding every section
        // first stops two sections from showing at once.
        folderListItem.setVisibility(View.GONE);
        syncListItem.setVisibility(View.GONE);
        messageListItem.setVisibility(View.GONE);

        final int topSize = owner.messageList.size();
        // Positions below messageList.size() show a CommentInfo in the folder-style section. With
        // 3 entries, positions 0 to 2 land here.
        if (position < topSize) {
            folderListItem.setVisibility(View.VISIBLE);
            @SuppressWarnings("unchecked")
            CommentInfo commentInfo = (CommentInfo) owner.messageList.get(position);
            folderNameText.setText(commentInfo.getName());
            KunaiCommonUtil.setVisibleOrGone(folderSyncImage, commentInfo.isSyncEnabled());
            // Only the last entry of this block gets its bottom padding set equal to its top
            // padding. With 3 entries, that is position 2 only.
            if (position == topSize - 1) {
                folderListItem.setPadding(folderListItem.getPaddingLeft(),
                        folderListItem.getPaddingTop(),
                        folderListItem.getPaddingRight(),
                        folderListItem.getPaddingTop());
            }
            // Both the row and its left image carry the CommentInfo as their tag, and both send
            // clicks to the fragment.
            folderListItem.setTag(commentInfo);
            folderListItem.setOnClickListener(owner);

            folderLeftImage.setTag(commentInfo);
            folderLeftImage.setOnClickListener(owner);
        } else if (position == topSize) {
            // This is the single sync row. The need-sync text and the sync button show only while
            // owner.folderSyncEnabled is false.
            syncListItem.setVisibility(View.VISIBLE);
            KunaiCommonUtil.setVisibleOrGone(needSyncText, !owner.folderSyncEnabled);
            KunaiCommonUtil.setVisibleOrGone(syncButton, !owner.folderSyncEnabled);

            boolean hasFolder = !KunaiCommonUtil.isCollectionEmpty(owner.folderList);
            KunaiCommonUtil.setVisibleOrGone(noDataText, !hasFolder);
            // The separator is hidden only when sync is enabled, folderList has entries and
            // messageList is empty. Every other combination shows it.
            KunaiCommonUtil.setVisibleOrGone(folderSeparator,
                    !(owner.folderSyncEnabled && hasFolder && KunaiCommonUtil
                            .isCollectionEmpty(owner.messageList)));

            syncButton.setOnClickListener(owner);
        } else if (position < owner.folderList.size() + topSize + 1) {
            messageListItem.setVisibility(View.VISIBLE);
            @SuppressWarnings("unchecked")
            CommentItem commentItem = (CommentItem) owner.folderList.get(position
                    - topSize - 1);
            // A null entry skips all binding, so the visible section keeps the values last bound
            // to this recycled row.
            if (commentItem != null) {
                // INVISIBLE, rather than GONE, keeps the space of the follow icon and count in the
                // layout while they are hidden.
                followImage.setVisibility((commentItem.isFollowHidden()) ? View.INVISIBLE : View.VISIBLE);
                followNoText.setVisibility((commentItem.isFollowHidden()) ? View.INVISIBLE : View.VISIBLE);
                messageSubjectText.setText(commentItem.getSubject());
                messageContentText.setText(commentItem.getText());
                // folder type 2 is the sent folder
                if (owner.folderType == 2) {
                    // In that folder the author fills the to-field. Every other folder shows the
                    // sender name there.
                    String recipient = commentItem.getAuthor();

                    messageToText.setText(recipient);
                } else {
                    messageToText.setText(commentItem.getSenderName());
                }


                messageDateText.setText(KunaiCommonUtil
                        .formatDateOrTime(commentItem.getLastUpdate()));

                KunaiCommonUtil.setCellStatus(commentItem.isRead(), readImage,
                        messageListItem);
                final int count = commentItem.getFollowCount();
                followNoText.setText(KunaiCommonUtil.formatBadgeCount(count));
                followImage.setImageResource(commentItem.getIconResource());
                KunaiCommonUtil.setVisibleOrGone(starImage, commentItem.isFavorite());
                KunaiCommonUtil.setVisibleOrGone(attachImage,
                        commentItem.isHasAttachment());
                // The boolean result, kept as visibleException, decides below whether the follow
                // icon is enabled and wired.
                boolean visibleException = KunaiCommonUtil
                        .updateAvatarVisibility(commentItem.getTransfer(),
                                messageLeftLayout, syncExceptionImage);
                if (visibleException) {
                    // The follow icon is disabled only when visibleException is true and the
                    // follow count is 0. For example, true with a count of 3 keeps it enabled.
                    if (count == 0) {
                        followImage.setEnabled(false);
                    } else {
                        followImage.setEnabled(true);
                    }
                } else {
                    followImage.setEnabled(true);
                }

                // Uses the same condition as the enable step, so only an enabled follow icon gets
                // the item tag and the fragment listener here.
                if (!visibleException || count != 0) {
                    followImage.setTag(commentItem);
                    followImage.setOnClickListener(owner);
                }
                // The whole row sends clicks to the fragment, with the CommentItem as its tag.
                messageListItem.setOnClickListener(owner);
                messageListItem.setTag(commentItem);
            }
        }
    }
}
