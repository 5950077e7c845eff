/*
 * Shows follow posts in a list by casting each element of the given list to MessageSummaryWrapper.
 * Its follow's creator name, text and creation date fill three views of a row. Row views are
 * looked up once and cached in a FollowViewHolder held as the view's tag, and getCount and getItem
 * treat an empty list as having no rows.
 */
package com.cybozu.kunailite.message.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.ui.KunaiUrlTextView;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.AttachmentInfo;
import com.cybozu.kunailite.message.bean.MessageInfo;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;

import java.util.List;

/**
 * フォロー一覧のListViewのAdapter
 *
 */
public class FollowAdapter extends BaseAdapter {

    /** フォロー情報 */
    private final List follows;

    /** LayoutInflater */
    private final LayoutInflater inflater;

    /**
     * コンストラクタ
     * @param activity アクティビティ
     * @param follows フォロー情報
     */
    public FollowAdapter(Activity activity, List follows) {
        super();
        this.follows = follows;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return KunaiCommonUtil.isCollectionEmpty(follows) ? 0 : follows.size();
    }

    @Override
    public Object getItem(int position) {
        return KunaiCommonUtil.isCollectionEmpty(follows) ? null : follows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_detail_follow_item, null);

            holder = new FollowViewHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.common_follow_name);
            holder.contentText = (KunaiUrlTextView) convertView
                    .findViewById(R.id.common_follow_content);
            holder.dateText = (TextView) convertView
                    .findViewById(R.id.common_follow_date);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder from its tag, so every field below is overwritten
            // on each bind.
            holder = (FollowViewHolder) convertView.getTag();
        }

        // フォロー情報を取得し、画面に設定
        MessageInfo info = ((MessageSummaryWrapper) follows.get(position)).getFollow();
        // Name and date both come from the follow's creator record; when the list comes from
        // MessageResponseParser.parseFollows, that date is what parseUtcMillis produced from the
        // creator's date attribute.
        AttachmentInfo creatorInfo = info.getCreator();
        holder.nameText.setText(creatorInfo.getName());
        holder.contentText.setText(info.getText());
        // 投稿日時をフォーマットし、表示
        String dateStr = KunaiCommonUtil.formatDateMillis(creatorInfo.getDate(), "yyyy/MM/dd(E) HH:mm");
        holder.dateText.setText(dateStr);

        // Runs after setText so the link pass works on this row's new text rather than text left
        // from a recycled row.
        holder.contentText.linkifyUrlSpans();

        return convertView;
    }
}
