/*
 * Holds the text view of a grouping header row. bindView must run before setHeaderText, because
 * until then there is no view to write to.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.TextView;

import com.cybozu.kunailite.R;

/**
 * 只是用来显示分组信息的view holder
 */
final class HeaderHolder
{
    HeaderHolder(NotificationListFragment owner)
    {
    }

    public void bindView(View v)
    {
        headerText = (TextView)v.findViewById(R.id.common_list_item_header_text);
    }

    public void setHeaderText(String txt)
    {
        headerText.setText(txt);
    }

    private TextView headerText;
}
