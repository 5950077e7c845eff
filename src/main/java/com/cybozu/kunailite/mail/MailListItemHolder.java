/*
 * Caches the views of one mail row in the search results and fills them from a MailMessage.
 * findViews must run once on the inflated row before bind, because bind writes to the cached views
 * without null checks. bind sets the subject, sender, date and the star, attachment and sync-error
 * icons. It then stores the mail as the row's tag and makes the fragment the click handler, so the
 * fragment can read the tapped mail back from the tag.
 */
package com.cybozu.kunailite.mail;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.type.FolderType;

final class MailListItemHolder {
	// common
	private RelativeLayout itemLayout;
	// No 1
	private TextView subjectView;
	// No 2
	private TextView toFromView;
	// No 3
	private TextView dateView;
	// No 4 Star
	private ImageView starView;
	// No 5 Attachment
	private ImageView attachView;
	private ImageView syncErrorView;
	// left
	private RelativeLayout leftLayout;
	final SearchResultFragment fragment;

	MailListItemHolder(SearchResultFragment fragment) {
		this.fragment = fragment;
	}

	public void findViews(View view) {
		// common
		itemLayout = (RelativeLayout) view
				.findViewById(R.id.mail_mail_list_item);
		// No 1
		subjectView = (TextView) view.findViewById(R.id.mail_mail_subject);
		// No 2
		toFromView = (TextView) view.findViewById(R.id.mail_mail_to_from);
		// No 3
		dateView = (TextView) view.findViewById(R.id.mail_mail_date);
		// No 4 Star
		starView = (ImageView) view.findViewById(R.id.mail_mail_star);
		// No 5 Attachment
		attachView = (ImageView) view.findViewById(R.id.mail_mail_attach);
		syncErrorView = (ImageView) view
				.findViewById(R.id.mail_list_item_synexception);
		leftLayout = (RelativeLayout) view.findViewById(R.id.mail_mail_left);
	};

	public void bind(MailMessage mail) {
		// A null mail leaves the row showing whatever it was last bound to.
		if (mail == null) {
			return;
		}
		boolean isOutBox = mail.getStatus() == 1;
		subjectView.setText(mail.getDisplayTitle(fragment.getActivity()));
		// getSnippet must hold a decimal long here; any other text makes Long.parseLong throw
		// NumberFormatException.
		dateView.setText(KunaiCommonUtil.formatDateOrTime(Long.parseLong(mail
				.getSnippet())));
		toFromView.setText(mail.getDisplayFrom(fragment.getActivity(),
				FolderType.InBOX.getCode()));
		KunaiCommonUtil.setVisibilityInvisible(starView, mail.isSelected());
		// The attachment icon shows only when status is not 1 and the headers collection is
		// non-empty.
		KunaiCommonUtil.setVisibleOrGone(attachView, !isOutBox
				&& !KunaiCommonUtil.isCollectionEmpty(mail.getHeaders()));
		// updateAvatarVisibility adjusts the left layout and the error icon, and the flag it
		// returns then sets the error icon's visibility.
		boolean canSync = KunaiCommonUtil.updateAvatarVisibility(
				mail.getContent(), leftLayout, syncErrorView);
		KunaiCommonUtil.setVisibilityInvisible(syncErrorView,
				canSync);

		itemLayout.setTag(mail);
		itemLayout.setOnClickListener(fragment);
	}
}
