/*
 * Binds each CheckBoxBean in the fragment's members list to a member_item row. The bean's group id
 * picks the row style. Group 2 rows show an icon taken from the bean's position, plus a trailing
 * arrow image. Group 3 rows show the name in brackets with no icon. Other rows show a facility or
 * user icon, but only when the bean is visible.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;

class MemberListAdapter extends BaseAdapter {
	final MemberListFragment owner;

	MemberListAdapter(MemberListFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return owner.members.size();
	}

	@Override
	public Object getItem(int i) {
		return owner.members.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are list positions, so an item's id changes when members before it are inserted or
		// removed.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		ListItemHolder viewHolder;

		if (view == null) {
			view = owner.getLayoutInflater().inflate(R.layout.member_item, parent, false);
			viewHolder = new ListItemHolder();
			viewHolder.rootView = view.findViewById(R.id.member_item);
			viewHolder.iconView = (ImageView) view.findViewById(R.id.img_icon);
			viewHolder.titleView = (TextView) view.findViewById(R.id.name);
			viewHolder.subtitleView = (TextView) view.findViewById(R.id.desc);
			viewHolder.statusView = (ImageView) view.findViewById(R.id.img_checked);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ListItemHolder) view.getTag();
		}

		CheckBoxBean bean = (CheckBoxBean) owner.members.get(i);
		String name = bean.getValue();
		// Recycled rows keep the previous item's state, so the status image and the background are
		// reset before every bind.
		viewHolder.statusView.setVisibility(View.GONE);
		viewHolder.rootView.setBackgroundResource(R.drawable.member_item);
		if (bean.getGroupId() != 2) {
			if (bean.getGroupId() == 3) {
				// For example, a group 3 bean with the value Sales is shown as [Sales].
				name = "[" + name + "]";
				viewHolder.iconView.setVisibility(View.GONE);
			} else if (!bean.isVisible()) {
				viewHolder.iconView.setVisibility(View.GONE);
			} else {
				viewHolder.iconView.setVisibility(View.VISIBLE);
				viewHolder.iconView.setImageResource(bean.getGroupId() == 4 ? R.drawable.common_facility_image : R.drawable.common_user_image);
			}
		} else {
			// For group 2 the position field holds a drawable id; zero or a negative value hides
			// the icon.
			int iconResId = bean.getPosition();
			if (iconResId > 0) {
				viewHolder.iconView.setVisibility(View.VISIBLE);
				viewHolder.iconView.setImageResource(iconResId);
			} else {
				viewHolder.iconView.setVisibility(View.GONE);
			}
			viewHolder.statusView.setVisibility(View.VISIBLE);
			viewHolder.statusView.setImageResource(R.drawable.common_advance_list);
		}
		viewHolder.titleView.setText(name);
		String description = bean.getExtraB();
		String detail = bean.getExtraA();
		// The subtitle is extraB, or extraA when h.e returns true for extraB. When h.e returns
		// true for extraA, the subtitle is blank even if extraB has text.
		if (!androidx.core.app.h.e(detail)) {
			if (!androidx.core.app.h.e(description)) {
				viewHolder.subtitleView.setText(description);
			} else {
				viewHolder.subtitleView.setText(detail);
			}
		} else {
			viewHolder.subtitleView.setText("");
		}
		return view;
	}
}
