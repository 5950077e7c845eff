/*
 * Remove button handler bound to one row position of a CommentAttachmentAdapter; a tap drops that
 * attachment from the list held by the adapter's owner and redraws.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class RemoveItemClickListener implements View.OnClickListener {
    final CommentAttachmentAdapter owner;
    final int position;

    RemoveItemClickListener(CommentAttachmentAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.owner.owner.attachments.remove(this.position);
        this.owner.notifyDataSetChanged();
    }
}
