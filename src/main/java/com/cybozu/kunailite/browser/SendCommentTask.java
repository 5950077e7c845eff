package com.cybozu.kunailite.browser;

import java.util.List;
import java.util.Map;

import com.cybozu.kunailite.comment.CommentClient;
import com.cybozu.kunailite.common.exception.KunaiException;

/**
 * Posts the comment written in the browser with its files, off the main thread; then loads the
 * form's redirect address, or shows the server's error.
 */
class SendCommentTask extends Thread {

	private final BrowseActivity activity;
	private final Map params;
	private final String text;
	private final List attachments;

	SendCommentTask(BrowseActivity activity, Map params, String text, List attachments) {
		this.activity = activity;
		this.params = params;
		this.text = text;
		this.attachments = attachments;
	}

	@Override
	public void run() {
		try {
			String response = CommentClient.postComment(activity.getApplicationContext(), params, text, attachments);
			Map result = CommentClient.parseResponse(activity, response);
			if (androidx.core.app.h.e(response) || "0".equals(result.get("status"))) {
				BrowseActivity.postLoadUrl(activity, (String) params.get("RedirectURL"));
			} else {
				BrowseActivity.postShowError(activity, (String) result.get("diagnosis"));
			}
		} catch (KunaiException ex) {
			BrowseActivity.postShowError(activity, ex.getReasonText());
		}
	}
}
