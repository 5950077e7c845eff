package com.cybozu.kunailite.browser;

import android.view.View;

import com.cybozu.kunailite.common.bean.ExternalFileItem;

/**
 * Removes a file from the comment being written in the browser.
 */
class DeleteAttachmentListener implements View.OnClickListener {

	private final BrowseActivity activity;
	private final ExternalFileItem attachment;

	DeleteAttachmentListener(BrowseActivity activity, ExternalFileItem attachment) {
		this.activity = activity;
		this.attachment = attachment;
	}

	@Override
	public void onClick(View v) {
		BrowseActivity.removeAttachment(activity, attachment);
	}
}
