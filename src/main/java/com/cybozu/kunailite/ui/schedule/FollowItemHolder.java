/*
 * View holder for one follow row of a schedule. bindViews looks up the row's views and keeps the
 * trash button's starting background, and bind then fills them from an EventFollowBean. bindViews
 * must run before bind, which uses the cached views and background. For editable rows the trash
 * button takes one of three states, chosen by the owner's followIds set and followFailed flag.
 */
package com.cybozu.kunailite.ui.schedule;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.ui.KunaiUrlTextView;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.EventFollowBean;

class FollowItemHolder
{
    FollowItemHolder(ScheduleFollowFragment owner, CommentAddClickListener listener)
    {
        this.owner = owner;
    }

    public void bindViews(View rootView)
    {
        creatorName = (TextView)rootView.findViewById(R.id.sc_follow_creator_name);
        createTime = (TextView)rootView.findViewById(R.id.sc_follow_create_time);
        content = (KunaiUrlTextView)rootView.findViewById(R.id.sc_follow_content);
        trashButton = (ImageButton)rootView.findViewById(R.id.sc_follow_trash);
        // The starting background is kept so that a reused row can return to the clickable trash
        // look after showing the error or failed state.
        defaultTrashBackground = trashButton.getBackground();
    }

    public void bind(EventFollowBean follow, boolean editable)
    {
        // 显示创建者名称
        creatorName.setText(follow.getDepartment() == null ? "" : follow.getDepartment().trim());
        String userId = follow.getTitle2();//获取创建时间字符串
        long time = androidx.core.app.h.a(userId);
        // 显示创建时间
        createTime.setText(KunaiCommonUtil.formatDateMillis(time, "yyyy/MM/dd(E) HH:mm"));
        //获取撰写的文字内容
        content.setText(follow.getUserId() != null ? androidx.core.app.h.g(follow.getUserId().trim()) : "");
        content.linkifyUrlSpans();
        // When editable is false the trash button is left untouched, so a reused row keeps the
        // background, tag and listener from its previous binding.
        if(editable)
        {
            //当前登录用户保存的跟随信息只有撤回删除用的垃圾箱按钮
            if(!KunaiCommonUtil.isCollectionEmpty(owner.followIds) && owner.followIds.contains(follow.getAvatarUrl()))
            {
                // A follow whose avatar-url value is in followIds gets the error icon, with no tag
                // and no click handler. This check is tested before followFailed and wins over it.
                trashButton.setBackgroundResource(R.drawable.common_status_error);
                trashButton.setTag(null);
                trashButton.setOnClickListener(null);
            }
            else if(owner.followFailed)
            {
                trashButton.setBackgroundResource(R.drawable.common_button_trash);
                trashButton.setTag(null);
                trashButton.setOnClickListener(null);
            }
            else
            {
                // Only this branch tags the button with the follow and sets the owner as its click
                // handler, so the owner can read the bean back from the tag.
                trashButton.setBackground(defaultTrashBackground);
                trashButton.setTag(follow);
                trashButton.setOnClickListener(owner);
            }
        }
    }

    //日程跟随的创建者名字
    public TextView creatorName;
    //日程跟随的创建时间
    public TextView createTime;

    private KunaiUrlTextView content;
    private ImageButton trashButton;
    private Drawable defaultTrashBackground;

    final ScheduleFollowFragment owner;
}
