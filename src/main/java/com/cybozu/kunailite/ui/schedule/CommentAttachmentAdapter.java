/*
 * List adapter that shows the comments dialog's attachments, one row per file with its label,
 * formatted size and a remove button. It reads the dialog's attachments list directly, so the row
 * count and contents always follow that list, and the list view picks up a change once the adapter
 * is notified.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

final class CommentAttachmentAdapter extends BaseAdapter {
    final CommentsDialogFragment owner;

    CommentAttachmentAdapter(CommentsDialogFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public int getCount() {
        return this.owner.attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return this.owner.attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((long)position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only for new rows. A recycled row brings its holder
        // back through its tag.
        if(convertView == null) {
            convertView = this.owner.getLayoutInflater().inflate(R.layout.comments_attachment, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.common_follow_attachment_name);
            holder.detailView = (TextView)convertView.findViewById(R.id.common_follow_attachment_size);
            holder.actionButton = (Button)convertView.findViewById(R.id.common_follow_delete_btn);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        // Each element must be an ExternalFileItem, or this cast throws a ClassCastException.
        FileItem file = (ExternalFileItem)this.owner.attachments.get(position);
        Context context = this.owner.getActivity();
        // The size is first formatted as kilobytes and then placed into the localized size
        // template.
        holder.detailView.setText(String.valueOf(String.format(context.getString(R.string.ms_detail_follow_size), KunaiCommonUtil.formatKilobytes(file.getSize()))));
        holder.nameView.setText(file.getLabel());
        // A new listener is set on every bind and carries the current position, so a recycled
        // row's button removes the file that row now shows.
        holder.actionButton.setOnClickListener(new RemoveItemClickListener(this, position));
        return convertView;
    }
}
