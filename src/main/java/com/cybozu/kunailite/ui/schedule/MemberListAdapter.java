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
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		MemberViewHolder viewHolder;

		if (view == null) {
			view = owner.p().inflate(R.layout.member_item, parent, false);
			viewHolder = new MemberViewHolder();
			viewHolder.layout = view.findViewById(R.id.member_item);
			viewHolder.icon = (ImageView) view.findViewById(R.id.img_icon);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.desc = (TextView) view.findViewById(R.id.desc);
			viewHolder.checked = (ImageView) view.findViewById(R.id.img_checked);
			view.setTag(viewHolder);
		} else {
			viewHolder = (MemberViewHolder) view.getTag();
		}

		CheckBoxBean bean = (CheckBoxBean) owner.members.get(i);
		String name = bean.getName();
		// Recycled rows keep their last state, so the check mark and background are reset on every
		// bind.
		viewHolder.checked.setVisibility(View.GONE);
		viewHolder.layout.setBackgroundResource(R.drawable.member_item);
		// Type 2 shows its own icon when the resource id is above 0, plus the list arrow. Type 3
		// puts the name in brackets and hides the icon. Other types show an icon only if
		// isShowIcon, the facility image for type 4 and the user image otherwise.
		if (bean.getType() != 2) {
			if (bean.getType() == 3) {
				name = "[" + name + "]";
				viewHolder.icon.setVisibility(View.GONE);
			} else if (!bean.isShowIcon()) {
				viewHolder.icon.setVisibility(View.GONE);
			} else {
				viewHolder.icon.setVisibility(View.VISIBLE);
				viewHolder.icon.setImageResource(bean.getType() == 4 ? R.drawable.common_facility_image : R.drawable.common_user_image);
			}
		} else {
			int iconResId = bean.getIconResId();
			if (iconResId > 0) {
				viewHolder.icon.setVisibility(View.VISIBLE);
				viewHolder.icon.setImageResource(iconResId);
			} else {
				viewHolder.icon.setVisibility(View.GONE);
			}
			viewHolder.checked.setVisibility(View.VISIBLE);
			viewHolder.checked.setImageResource(R.drawable.common_advance_list);
		}
		viewHolder.name.setText(name);
		String description = bean.getDescription();
		String detail = bean.getDetail();
		// Description is preferred when both values pass h.e and detail is used when only it does.
		// When detail fails, the line is blank even if a description exists.
		if (!androidx.core.app.h.e(detail)) {
			if (!androidx.core.app.h.e(description)) {
				viewHolder.desc.setText(description);
			} else {
				viewHolder.desc.setText(detail);
			}
		} else {
			viewHolder.desc.setText("");
		}
		return view;
	}
}
