/*
 * Binds a list of SortableEntry objects to file-browser rows built from common_file_list_item.
 * Each call to getView inflates a fresh row, picks the icons and the check mark from whether the
 * entry is a directory and whether it is selected, and gives the last row its own background
 * selector.
 */
package com.cybozu.kunailite.common.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.SortableEntry;

import java.util.List;

/**
 * The list must be non-null and hold only SortableEntry values, or getCount and getView will
 * throw.
 */
public class FileListAdapter extends BaseAdapter
{

	private LayoutInflater inflater;

	private List items;

	public FileListAdapter(Activity context, List items)
	{
		super();
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public int getCount()
	{

		return items.size();
	}

	public Object getItem(int position)
	{

		return items.get(position);
	}

	public long getItemId(int position)
	{

		return position;
	}

	/**
	 * convertView is not reused, so a new row is inflated on every call. A selected directory's
	 * background and text colour override the defaults chosen earlier in the method.
	 */
	public View getView(int position, View convertView, ViewGroup parent)

	{

		SortableEntry item = (SortableEntry) items.get(position);

		convertView = inflater.inflate(R.layout.common_file_list_item, null);

		ImageView leftimage = (ImageView) convertView
				.findViewById(R.id.common_file_leftimage);

		TextView text = (TextView) convertView
				.findViewById(R.id.common_file_name);

		ImageView rightimage = (ImageView) convertView
				.findViewById(R.id.common_file_rightimage);
		ImageView checked=(ImageView) convertView
		.findViewById(R.id.img_checked);

		text.setTextColor(Color.rgb(77, 77, 77));

		// The last position gets member_lastitem_selector and every other row gets
		// member_selector; with five items, only position 4 gets the last-item drawable.
		if (position == getCount() - 1)
		{

			convertView
					.setBackgroundResource(R.drawable.member_lastitem_selector);

		}
		else
		{
			convertView.setBackgroundResource(R.drawable.member_selector);
		}

		if (item.isDirectory())
		{

			leftimage.setImageResource(R.drawable.common_folder_file);
			rightimage.setVisibility(View.GONE);
			// Only directories can show the selected state: the check mark, the selected colour
			// background and white text.
			if (item.isSelected())
			{
				checked.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.color.selected);
				text.setTextColor(Color.WHITE);
			}
			else
			{
				checked.setVisibility(View.GONE);
			}
		}
		else
		{

			leftimage.setImageResource(R.drawable.common_folder);
			rightimage.setVisibility(View.VISIBLE);
			checked.setVisibility(View.GONE);
		}

		text.setText(item.getName());

		// The entry is stored as the row's tag, so code holding the row view can recover its
		// SortableEntry through getTag.
		convertView.setTag(item);
		return convertView;
	}

}
