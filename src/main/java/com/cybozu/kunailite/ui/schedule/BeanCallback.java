/*
 * Forwards each ItemQuery delivered through BeanListener to the owning PendingListFragment's
 * updateEntry. A KunaiException from that update is shown as a dialog built on the owner's
 * activity and does not propagate.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.common.bean.ItemQuery;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.event.BeanListener;

class BeanCallback implements BeanListener {
    final PendingListFragment owner;

    BeanCallback(PendingListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onBean(ItemQuery bean) {
        try {
            this.owner.updateEntry(bean);
        } catch (KunaiException e) {
            e.buildDialog(this.owner.getActivity()).show();
        }
    }
}
