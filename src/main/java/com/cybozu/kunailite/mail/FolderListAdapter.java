/*
 * List adapter for the folder picker dialog, holding folders as MailSummary items. setItems
 * replaces the whole backing list and refreshes the view. getView reuses rows through a
 * FolderItemHolder kept as the row's tag, then fills the label with the box title and sets the
 * icon from the folder type. Item ids are just the positions.
 */
package com.cybozu.kunailite.mail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailSummary;
import com.cybozu.kunailite.mail.util.MailViewHelper;

import java.util.ArrayList;
import java.util.List;

class FolderListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    final FolderDialogFragment outer;
    List items;

    public FolderListAdapter(FolderDialogFragment fragment, Context context) {
        this.outer = fragment;
        // The inflater is fetched by its system service name from the given context, not from the
        // fragment.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.items = new ArrayList();
    }

    /**
     * The list is cleared first, so repeated calls never pile up entries. A null argument leaves
     * the adapter empty, and the view is notified in both cases.
     */
    void setItems(List<MailSummary> newItems) {
        this.items.clear();
        if (newItems != null) {
            this.items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return (MailSummary) this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderItemHolder holder;
        // A row is inflated and its two child views looked up only when no recycled view is
        // offered. Otherwise the holder stored in the tag below is reused, which skips the
        // findViewById calls.
        if (convertView == null) {
            holder = new FolderItemHolder(this.outer);
            convertView = this.inflater.inflate(R.layout.mail_folder_list_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.common_file_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.common_file_leftimage);
            convertView.setTag(holder);
        } else {
            holder = (FolderItemHolder) convertView.getTag();
        }
        MailSummary mail = (MailSummary) this.items.get(position);
        holder.label.setText(MailViewHelper.getBoxTitle(this.outer.getActivity(), mail));
        KunaiCommonUtil.setFolderIcon(holder.icon, mail.getFolderType());
        return convertView;
    }
}
