/*
 * Supplies one list row per CheckBoxBean in the member select fragment's items2 list, reusing
 * recycled views through a NotificationItemHolder kept as the view tag. Each bind first resets
 * background, badge and text colors, then styles by group id: 2 shows the bean's position as an
 * icon resource with an advance badge, 3 brackets the name and hides the icon, and the rest show
 * common_facility_image for 4 or common_user_image otherwise and highlight checked rows. Clicking
 * an icon opens the member's details through ItemDetailClickListener.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;

final class MemberListAdapter2 extends BaseAdapter {
    final MemberSelectFragment owner;

    MemberListAdapter2(MemberSelectFragment fragment) {
        this.owner = fragment;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        NotificationItemHolder holder;
        // Inflate only when no recycled view is offered; a recycled view already carries its
        // holder in its tag.
        if (convertView == null) {
            view = this.owner.getLayoutInflater().inflate(R.layout.member_item, parent, false);
            holder = new NotificationItemHolder();
            holder.rootView = view.findViewById(R.id.member_item);
            holder.iconView = (ImageView) view.findViewById(R.id.img_icon);
            holder.titleView = (TextView) view.findViewById(R.id.name);
            holder.subtitleView = (TextView) view.findViewById(R.id.desc);
            holder.badgeView = (ImageView) view.findViewById(R.id.img_checked);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NotificationItemHolder) view.getTag();
        }
        Context activity = this.owner.getActivity();
        CheckBoxBean checkBox = (CheckBoxBean) this.owner.items2.get(position);
        // The last row gets its own selector background; with 3 items, position 2 is the last.
        boolean isLast = position == getCount() - 1;
        String text = checkBox.getValue();
        holder.rootView.setBackgroundResource(isLast ? R.drawable.member_lastitem_selector : R.drawable.member_selector);
        holder.badgeView.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
        // Colors and badge visibility are reset on every bind because a recycled view keeps the
        // styling of the row it showed before.
        holder.titleView.setTextColor(activity.getResources().getColor(R.color.text_deep_gray));
        holder.subtitleView.setTextColor(activity.getResources().getColor(R.color.text_deep_gray));
        holder.iconView.setTag(checkBox);
        // The icon's tag is the bean itself, which ItemDetailClickListener reads back on click.
        holder.iconView.setOnClickListener(new ItemDetailClickListener(holder, activity));
        if (checkBox.getGroupId() != 2) {
            if (checkBox.getGroupId() == 3) {
                text = "[" + text + "]";
                holder.iconView.setVisibility(View.GONE);
            }
            else {
                if (!checkBox.isVisible()) {
                    holder.iconView.setVisibility(View.GONE);
                } else {
                    holder.iconView.setVisibility(View.VISIBLE);
                    int imgId;
                    if (checkBox.getGroupId() == 4) {
                        imgId = R.drawable.common_facility_image;
                    }
                    else {
                        imgId = R.drawable.common_user_image;
                    }
                    holder.iconView.setImageResource(imgId);
                }
            }
            // Checked rows outside group 2 override the defaults above with white text, a check
            // badge and the selected background.
            if (checkBox.isChecked()) {
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
                holder.subtitleView.setTextColor(activity.getResources().getColor(R.color.white));
                holder.badgeView.setImageResource(R.drawable.common_check_list);
                holder.rootView.setBackgroundResource(R.color.selected);
            }
        }
        else {
            // For group 2 the position field is used as a drawable resource id; zero or less hides
            // the icon, and the advance badge always shows.
            int pos = checkBox.getPosition();
            if (pos > 0) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(pos);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setImageResource(R.drawable.common_advance_list);
        }
        holder.titleView.setText(text);
        String subtitle = checkBox.getExtraB();
        String subtitle2 = checkBox.getExtraA();
        // The subtitle stays blank unless h.e fails for extraA; then extraB shows when h.e also
        // fails for it, else extraA.
        if (!androidx.core.app.h.e(subtitle2)) {
            if (!androidx.core.app.h.e(subtitle)) {
                holder.subtitleView.setText(subtitle);
            } else {
                holder.subtitleView.setText(subtitle2);
            }
        } else {
            holder.subtitleView.setText("");
        }
        return view;
    }

    @Override
    public Object getItem(int position) {
        return this.owner.items2.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getCount() {
        return this.owner.items2.size();
    }
}
