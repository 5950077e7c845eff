/*
 * Adapter for the search result list. Rows are inflated from mail_search_list_item. A
 * MailListItemHolder is stored under that layout id as a keyed tag, so recycled rows reuse it.
 * Each getView call binds the MailMessage at the given position.
 */
package com.cybozu.kunailite.mail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.mail.model.MailMessage;

import java.util.ArrayList;
import java.util.List;

class SearchResultAdapter extends BaseAdapter {
    final SearchResultFragment outer;
    private final List<MailMessage> items = new ArrayList();

    public SearchResultAdapter(SearchResultFragment fragment) {
        this.outer = fragment;
    }

    /**
     * Copies the given list, so later changes to the caller's list are not seen until setItems
     * runs again. It does not notify the view; callers call notifyDataSetChanged themselves.
     */
    public void setItems(List<MailMessage> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the ListView that some rows may be disabled, so it asks isEnabled
        // for each row.
        return false;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.outer.getLayoutInflater().inflate(R.layout.mail_search_list_item, parent, false);
            MailListItemHolder holder = new MailListItemHolder(this.outer);
            holder.findViews(convertView);
            convertView.setTag(R.layout.mail_search_list_item, holder);
        }
        ((MailListItemHolder) convertView.getTag(R.layout.mail_search_list_item)).bind((MailMessage) this.items.get(position));
        return convertView;
    }
}
