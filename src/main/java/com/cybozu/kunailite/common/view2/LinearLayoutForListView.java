/*
 * LinearLayout that shows an adapter's items as ordinary child views, all built at once when the
 * adapter is set. Later changes to the adapter's data are not shown until setAdapter is called
 * again.
 */
package com.cybozu.kunailite.common.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearLayoutForListView extends LinearLayout {

    public LinearLayoutForListView(Context context) {
        super(context);
    }

    public LinearLayoutForListView(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
    }

    private BaseAdapter adapter;
    private OnClickListener clickListener = null;

    /**
     * Replaces every existing child, so calling this again with the same adapter rebuilds the
     * whole list. The adapter must not be null, because getCount is called on it right away.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        int childCount = adapter.getCount();

        // このLinearLayoutに生えているViewを全て削除する
        this.removeAllViews();

        for (int index = 0; index < childCount; index++) {
            // A null convertView makes the adapter create a new view for every item, so no views
            // are recycled. For a long adapter, every row is inflated here.
            View v = this.adapter.getView(index, null, null);
            if (clickListener != null) {
                v.setOnClickListener(clickListener);
            }
            this.addView(v, index);
        }
        Log.v("countTAG", "" + childCount);
    }

}
