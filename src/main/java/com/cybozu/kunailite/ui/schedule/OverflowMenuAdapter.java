/*
 * Feeds overflow menu entries into a list, one row per MenuEntry. The entries come either from
 * setItems, which forgets any dropdown source, or from setSource, which takes the dropdown's own
 * items and remembers the dropdown; one of them must be called before the list asks for a count,
 * or getCount fails on a null list. getView reuses rows through a TitleHolder in the plain view
 * tag and also stores the entry and the source under keyed tags, so a click handler can read both
 * back from the row view.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.toolbar.DropdownTextItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;

import java.util.List;

public class OverflowMenuAdapter extends BaseAdapter{

    private List items;

    private DropdownTextItem source;
    final OverflowMenuBase host;

    public OverflowMenuAdapter(OverflowMenuBase host)
    {
        super();
        this.host = host;
    }

    /**
     * Clearing source makes rows built afterwards carry a null source tag.
     */
    public void setItems(List items)
    {
        this.items = items;
        this.source = null;
    }

    public int getCount()
    {
        return this.items.size();
    }

    public boolean areAllItemsEnabled()
    {
        return false;
    }

    public Object getItem(int position)
    {
        return this.items.get(position);
    }

    public long getItemId(int position)
    {
        // The id is the position itself, so position 2 has id 2.
        return ((long)position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        TitleHolder holder;
        if(convertView == null)
        {
            convertView = this.host.getLayoutInflater().inflate(R.layout.overflow_menu_item, parent, false);
            holder = new TitleHolder(null);
            holder.titleView = ((TextView) convertView.findViewById(R.id.overflow_menu_txt));
            convertView.setTag(holder);
        }

        else
        {
            holder = ((TitleHolder)convertView.getTag());
        }

        MenuEntry item = (MenuEntry)this.getItem(position);
        item.loadIconInto(holder.titleView);
        // A positive string resource wins; otherwise the entry's own title text is shown.
        if(item.getTextRes() > 0)
        {
            holder.titleView.setText(item.getTextRes());
        }

        else
        {
            holder.titleView.setText(item.getTitle());
        }

        convertView.setTag(R.layout.overflow_menu_item, item);
        if(this.source != null)
        {
            convertView.setTag(R.id.overflow_menu_txt, this.source);
        }

        else
        {
            // Cleared explicitly because a recycled row may still carry the source from an earlier
            // list.
            convertView.setTag(R.id.overflow_menu_txt, null);
        }

        if(item.isEnabled())
        {
            convertView.setAlpha(1f);
        }

        else
        {
            // Disabled entries stay in the list but are drawn at half opacity.
            convertView.setAlpha(0.5f);
        }

        convertView.setFocusable(!item.isEnabled());
        return convertView;
    }

    public void setSource(DropdownTextItem source)
    {
        this.source = source;
        this.items = source.getItems();
    }
}
