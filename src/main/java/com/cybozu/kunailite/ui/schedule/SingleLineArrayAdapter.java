/*
 * Array adapter on the platform dialog item layout that makes each row's text1 view single-line
 * and ends long text with an ellipsis. The owner dialog argument is not kept.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Extension of ArrayAdapter which forces TextView-like views to be single-line.
 */
class SingleLineArrayAdapter extends ArrayAdapter
{
    public SingleLineArrayAdapter(ScheduleSearchDialog owner,Context context, String[] items)
    {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = super.getView(position, convertView, parent);
        View textView = v.findViewById(android.R.id.text1);
        // Rows without a TextView under text1 are returned unchanged. The settings are applied on
        // every call because reused rows come back through convertView.
        if(textView instanceof TextView)
        {
            TextView tv = (TextView)textView;
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
        }
        return v;
    }
}
