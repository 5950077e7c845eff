/*
 * Holds the views of one follow row and fills them from a MessageSummaryWrapper's follow message.
 * bindViews must run on the row view before bind. bind shows or hides the number and content views
 * based on a check of their values, and writes the creator name and formatted date. It then sets
 * the trash icon from the owner fragment's followIdList and canFollow fields.
 */
package com.cybozu.kunailite.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.ui.KunaiUrlTextView;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.AttachmentInfo;
import com.cybozu.kunailite.message.bean.MessageInfo;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;

/**
 * フォローのviewholder
 */
class FollowViewHolder {
    // 回答時間
    private TextView createTimeText;

    // 回答创建者名称
    private TextView creatorNameText;

    // 回答内容
    private KunaiUrlTextView contentText;

    // 回答番号
    private TextView numberText;

    // 删除アイコン
    private ImageView trashImage;

    /**
     * owner fragment
     */
    final MessageFollowFragment owner;

    FollowViewHolder(final MessageFollowFragment owner, final MessageReceiver messageReceiver) {
        this.owner = owner;
    }

    /**
     * viewのbind
     *
     * @param view view
     */
    public void bindViews(final View view) {
        // Must run before bind, which uses these fields without null checks.
        createTimeText = (TextView) view.findViewById(R.id.ms_follow_create_time);
        creatorNameText = (TextView) view.findViewById(R.id.ms_follow_creator_name);
        numberText = (TextView) view.findViewById(R.id.ms_follow_number);
        trashImage = (ImageView) view.findViewById(R.id.ms_follow_trash);
        contentText = (KunaiUrlTextView) view.findViewById(R.id.ms_follow_content);
    }

    /**
     * messvageデータの表示
     *
     * @param messageSummary messvage
     * @param showDelete     削除アイコン表示フラグ
     */
    public void bind(final MessageSummaryWrapper messageSummary, final boolean showDelete) {
        // A null summary returns at once and leaves whatever an earlier bind put in the views.
        if (messageSummary == null) {
            return;
        }

        final MessageInfo message = messageSummary.getFollow();

        /** 創建者情報 */
        final AttachmentInfo creator = message.getCreator();

        // 设定回复编号
        if (androidx.core.app.h.e(message.getNumber())) {
            numberText.setVisibility(View.GONE);
        } else {
            numberText.setVisibility(View.VISIBLE);
            numberText.setText(message.getNumber());
        }

        // 设定回复创建者名称
        creatorNameText.setText(creator.getName());

        // 设定回复创建时间
        createTimeText.setText(KunaiCommonUtil.formatDateMillis(creator.getDate(), "yyyy/MM/dd(E) HH:mm"));

        // 设定回复的内容
        if (!androidx.core.app.h.e(message.getText())) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(message.getText());
            contentText.linkifyUrlSpans();
        } else {
            contentText.setVisibility(View.GONE);
        }

        // 设定删除图标
        if (showDelete) {
            // Listener and tag are cleared first so that only the clickable branch below leaves
            // them set; when showDelete is false the icon keeps whatever state it had.
            trashImage.setOnClickListener(null);
            trashImage.setTag(null);
            // There are three outcomes. If the id is not in followIdList (or the list is empty)
            // and canFollow is true, the icon gets the plain trash drawable. The same case with
            // canFollow false makes the icon clickable. If the id is already listed, the icon
            // shows the error drawable with no listener.
            if (KunaiCommonUtil.isCollectionEmpty(owner.followIdList) || !owner.followIdList.contains(message.getMasterId())) {
                if (owner.canFollow) {
                    trashImage.setBackgroundResource(R.drawable.common_button_trash);
                } else {
                    // 添加删除点击
                    trashImage.setBackgroundResource(R.drawable.common_list_cell);
                    // The owner fragment handles the click and can read the message master id from
                    // the view tag.
                    trashImage.setOnClickListener(owner);
                    trashImage.setTag(message.getMasterId());
                }
            } else {
                trashImage.setBackgroundResource(R.drawable.common_status_error);
            }
        }
    }
}
