/*
 * Saves a message as a favorite on a background thread, then updates the starred fragment. Before
 * saving, the stored favorite count is read into the owner's starCount. handleResult reuses that
 * count to choose between showing the full-list dialog and marking the item starred.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.Message2;
import com.cybozu.kunailite.common.database.dao.MessageRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

class AddFavoriteTask extends ActivityTask {
    private final StarredBaseFragment owner;

    public AddFavoriteTask(StarredBaseFragment owner, Activity host) {
        super(host, true);
        this.owner = owner;
        this.setShowErrorDialog(false);
        this.setShowDialog(true);
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            MessageRepository dao = new MessageRepository(getContext(), null);
            // starCount is written here on the worker thread and read later in handleResult, after
            // completion.
            owner.starCount = dao.countAll();
            // The limit is 50. With 49 stored, the bean is saved; with 50 stored, nothing is
            // saved.
            if (owner.starCount < 50) {
                Message2 bean = (Message2) params[0];
                if (bean != null) {
                    dao.saveMessage(bean);
                }
            }
        } catch (KunaiException e) {
            return e;
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground returns null on success, so error is null here.
        this.handleResult((KunaiException) result);
    }

    @Override
    protected void handleResult(KunaiException error) {
        super.handleResult(error);
        if (isSucceeded()) {
            // Tracing the limit: a count of 49 becomes 50, which is not above 50, so the star is
            // set. A count of 50 becomes 51, so the full message shows instead.
            if (++owner.starCount > 50) {
                String message = owner.getString(R.string.favorites_is_full);
                KunaiCommonUtil.showConfirmDialog(owner.getActivity(), message, null, null);
            } else {
                owner.starred = true;
                owner.setStarIcon(0);
            }
        }
    }
}
