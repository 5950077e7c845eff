/*
 * Base fragment holding a message's star state, a star count and the star icon view. toggleStar
 * picks a task or an icon change from the starred flag and the checked value.
 */
package com.cybozu.kunailite.ui.schedule;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.Message2;
import com.cybozu.kunailite.common.database.dao.MessageRepository;
import com.cybozu.kunailite.common.exception.KunaiException;

public abstract class StarredBaseFragment extends BaseSubmitFragment {
    /**
     * Index 0 is the star-on icon and 1 the star-off icon; setStarIcon takes one of these indexes.
     */
    static final int[] starIcons = new int[]{R.drawable.common_detail_star_on, R.drawable.common_detail_star_off};
    protected RelativeLayout starLayout;
    protected ImageView starImage;
    public boolean starred;
    protected int starCount;
    public Message2 message;

    /**
     * Writes through a MessageRepository keyed by the message body, then lowers starCount by one
     * and clears starred; if the repository throws, the count and flag stay unchanged.
     */
    protected void removeStar(Message2 m) throws KunaiException {
        String id = m.getBody();
        new MessageRepository(getActivity(), id).updateField(id, m.getTitle());
        this.starCount--;
        this.starred = false;
    }

    public void toggleStar(boolean isChecked) {
        if (this.message == null) {
            return;
        }
        if (this.starred) {
            if (isChecked) {
                new SaveItemTask(this, getActivity()).execute(this.message);
            } else {
                setStarIcon(0);
            }
        } else if (isChecked) {
            new AddFavoriteTask(this, getActivity()).execute(this.message);
        } else {
            setStarIcon(1);
        }
    }

    void setStarIcon(int pos) {
        this.starImage.setBackgroundResource(starIcons[pos]);
    }
}
