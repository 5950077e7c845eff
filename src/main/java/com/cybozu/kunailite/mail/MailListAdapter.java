/*
 * List adapter for the mail list that reads folderList and mailList from the fragment on each
 * call, so it reflects their current contents. A view is inflated only when none is recycled, and
 * a MailItemHolder is kept on it as a tag under the layout id. Each getView rebinds that holder
 * with the position.
 */
package com.cybozu.kunailite.mail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybozu.kunailite.R;

/**
 * メールリスト用アダプタクラスです。
 * フォルダ一覧、区切り行、メール一覧の順に要素を並べるため、メールの位置はフォルダ数+1を引いて求めます。
 */
class MailListAdapter extends BaseAdapter {

    final MailListFragment listFragment;

    MailListAdapter(MailListFragment fragment, ListRefreshCallback callback) {
        super();
        listFragment = fragment;
    }

    public int getCount() {
        // Folders plus mails plus one separator row; for example, 3 folders and 5 mails give 9.
        return ((listFragment.mailList.size() + listFragment.folderList.size()) + 1);
    }

    public Object getItem(int i) {
        int j = listFragment.folderList.size();
        if (i < j) {
            return listFragment.folderList.get(i);
        }
        if (i == j) {
            return null;
        }
        // With 3 folders, position 4 maps to mailList index 0 (4 - 3 - 1); positions past the last
        // mail return null.
        if (i > j && i <= listFragment.mailList.size() + j) {
            return listFragment.mailList.get(i - j - 1);
        } else {
            return null;
        }
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = listFragment.getLayoutInflater().inflate(R.layout.mail_list_item, viewgroup, false);
            MailItemHolder mailItemHolder = new MailItemHolder(listFragment);
            mailItemHolder.bindViews(view);
            view.setTag(R.layout.mail_list_item, mailItemHolder);
        }
        MailItemHolder mailItemHolder = (MailItemHolder) view.getTag(R.layout.mail_list_item);
        mailItemHolder.bind(i);
        return view;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int i) {
        return true;
    }
}
