/*
 * Holds the views of one search-result row so they are looked up once per row and filled again for
 * each message bound to it. bindViews must run before bindMessage, which sets the text, icons and
 * click target from a MessageDetailData. The row's date shows the newest creation time among the
 * message and its follows.
 */
package com.cybozu.kunailite.message;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageRecord;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;

import java.util.List;

/**
 * メッセージ要素のホルダです
 * 
 */
final class MessageItemHolder {

    /** オーナのフラグメント */
    final MessageSearchResultFragment owner;

    /**
     * Filled by bindViews and reused each time the row is bound to another message.
     */
    private TextView subjectView;
    private TextView toView;
    private TextView dateView;
    private TextView contentView;
    private TextView followCountView;
    private RelativeLayout itemLayout;
    private ImageView followIcon;
    private ImageView starIcon;
    private ImageView readIcon;
    private ImageView attachIcon;
    private FrameLayout rightFrame;

    /**
     * コンストラクタです
     * @param f オーナのフラグメント
     */
    MessageItemHolder(MessageSearchResultFragment f) {
        owner = f;
    }

    /**
     * リストのビューをバインドします
     * @param view
     */
    public void bindViews(View view) {
        // The ids must exist in the inflated layout, or the fields stay null and bindMessage
        // fails.
        itemLayout = (RelativeLayout) view.findViewById(R.id.ms_message_list_item);
        subjectView = (TextView) view.findViewById(R.id.ms_message_subject);
        toView = (TextView) view.findViewById(R.id.ms_message_to);
        dateView = (TextView) view.findViewById(R.id.ms_message_date);
        followCountView = (TextView) view.findViewById(R.id.ms_follow_no);
        contentView = (TextView) view.findViewById(R.id.ms_message_content);
        followIcon = (ImageView) view.findViewById(R.id.ms_message_follow);
        readIcon = (ImageView) view.findViewById(R.id.ms_message_isread);
        starIcon = (ImageView) view.findViewById(R.id.ms_message_star);
        attachIcon = (ImageView) view.findViewById(R.id.ms_message_attach);
        rightFrame = (FrameLayout) view.findViewById(R.id.ms_message_right2);
    }

    /**
     * リストにデータを表示します
     * @param msg データ
     */
    public void bindMessage(MessageDetailData msg) {
        // A null msg returns without changing any view, so a reused row keeps what it showed
        // before.
        if (msg != null) {
            itemLayout.setTag(msg);
            // The owner fragment handles the click and reads the message back from the tag.
            itemLayout.setOnClickListener(owner);
            MessageRecord detail = msg.getMessage();
            subjectView.setText(detail.getSubject());

            if ((msg.getMessage() != null) && (msg.getMessage().getCreator() != null)) {
                toView.setText(msg.getMessage().getCreator().getName());
            }

            // コメントとメッセージのうち最新の時刻を表示する
            long maxCommentTime = 0L;
            // Follows or creators that are null are skipped, not counted.
            if (!KunaiCommonUtil.isCollectionEmpty(msg.getFollows())) {
                for (MessageSummaryWrapper comment : (List<MessageSummaryWrapper>) msg.getFollows()) {
                    if ((comment.getFollow() != null) && (comment.getFollow().getCreator() != null)
                            && (comment.getFollow().getCreator().getDate() > maxCommentTime)) {
                        maxCommentTime = comment.getFollow().getCreator().getDate();
                    }
                }
            }
            if ((msg.getMessage() != null) && (msg.getMessage().getCreator() != null)
                    && (msg.getMessage().getCreator().getDate() > maxCommentTime)) {
                maxCommentTime = msg.getMessage().getCreator().getDate();
            }

            dateView.setText(KunaiCommonUtil.formatDateOrTime(maxCommentTime));
            contentView.setText(detail.getBody());
            // Read/Unreadアイコンは出さない
            readIcon.setVisibility(View.INVISIBLE);

            // Hidden follows hide the whole right frame, count and icon together.
            if (detail.isFollowHidden()) {
                rightFrame.setVisibility(View.INVISIBLE);
            } else {
                rightFrame.setVisibility(View.VISIBLE);
                final int commentCount = detail.getFollowCount();
                // A positive count shows the badge and the comment icon; zero hides the badge and
                // shows the add-comment icon.
                if (commentCount > 0) {
                    followCountView.setVisibility(View.VISIBLE);
                    followCountView.setText(KunaiCommonUtil.formatBadgeCount(commentCount));
                    followIcon.setImageResource(R.drawable.common_button_comment);
                } else {
                    followCountView.setVisibility(View.INVISIBLE);
                    followIcon.setImageResource(R.drawable.common_button_add_comment);
                }
            }

            // スターアイコン
            KunaiCommonUtil.setVisibleOrGone(starIcon, detail.isFavorite());
            // 添付ファイルアイコン
            KunaiCommonUtil.setVisibleOrGone(attachIcon, !KunaiCommonUtil.isCollectionEmpty(msg.getFiles()));
        }
    }

}
