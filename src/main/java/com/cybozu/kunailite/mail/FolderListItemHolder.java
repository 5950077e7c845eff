/*
 * Caches the views of one row in the mail list's folder area and fills them for a given position.
 * bindViews must run once on the inflated row before bind is called. Positions up to folderCnt - 1
 * are bound as MailEnvelope rows and later positions as MailSummary rows. Both kinds tag the row
 * with their item and send row clicks to the given listener, so the listener can tell the kinds
 * apart by the tag's type.
 */
package com.cybozu.kunailite.mail;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailEnvelope;
import com.cybozu.kunailite.mail.model.MailSummary;
import com.cybozu.kunailite.mail.util.MailViewHelper;

final class FolderListItemHolder {
    final MailListFragment outer;
    private RelativeLayout rowLayout;
    private ImageView syncImageView;
    private TextView titleView;
    private ImageView leftImageView;

    FolderListItemHolder(MailListFragment fragment) {
        this.outer = fragment;
    }

    public void bindViews(View view) {
        this.rowLayout = (RelativeLayout) view.findViewById(R.id.mail_folder_list_item);
        this.titleView = (TextView) view.findViewById(R.id.mail_folder_item);
        this.syncImageView = (ImageView) view.findViewById(R.id.mail_folder_left_sync_image);
        this.leftImageView = (ImageView) view.findViewById(R.id.mail_folder_leftimage);
    }

    public void bind(int position, int folderCnt, View.OnClickListener clickListner, Object item) {
        int lastFolderPosition = folderCnt - 1;
        // Example: with folderCnt 3, positions 0 to 2 take this envelope branch, and position 3
        // onward are bound as summaries.
        if (position <= lastFolderPosition) {
            MailEnvelope mailEnvelope = (MailEnvelope) item;
            this.titleView.setText(mailEnvelope.getTitle());
            // Envelope rows never show the sync image.
            this.syncImageView.setVisibility(View.GONE);
            // The envelope's read flag picks between the check and remove-check drawables for the
            // left image.
            if (mailEnvelope.isRead()) {
                this.leftImageView.setImageResource(R.drawable.drawer_check);
            } else {
                this.leftImageView.setImageResource(R.drawable.drawer_remove_check);
            }
            // Only the last envelope row has its bottom padding set, to 2 pixels; the other three
            // sides keep their current values.
            if (position == lastFolderPosition) {
                RelativeLayout relativeLayout = this.rowLayout;
                relativeLayout.setPadding(relativeLayout.getPaddingLeft(), this.rowLayout.getPaddingTop(), this.rowLayout.getPaddingRight(), 2);
            }
            this.rowLayout.setTag(mailEnvelope);
            this.rowLayout.setOnClickListener(clickListner);
            // The icon's tag and listener are cleared, so a recycled row that last showed a
            // summary does not keep that summary's click handling.
            this.leftImageView.setTag(null);
            this.leftImageView.setOnClickListener(null);
            return;
        }
        MailSummary mailSummary = (MailSummary) item;
        this.titleView.setText(MailViewHelper.getBoxTitle(this.outer.getActivity(), mailSummary));
        // For a summary, the sync image is shown only when isRead is true and is hidden otherwise.
        KunaiCommonUtil.setVisibleOrGone(this.syncImageView, mailSummary.isRead());
        KunaiCommonUtil.setFolderIcon(this.leftImageView, mailSummary.getFolderType());
        this.rowLayout.setTag(mailSummary);
        this.rowLayout.setOnClickListener(clickListner);
        // Unlike envelope rows, the icon also carries the summary and the listener, so a tap on it
        // reaches the same handler with the same item.
        this.leftImageView.setTag(mailSummary);
        this.leftImageView.setOnClickListener(clickListner);
    }
}
