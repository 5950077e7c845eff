/*
 * Renders one row of a mail list by inflating a row layout into this LinearLayout and filling it
 * from a Mail. bind picks the unread layout for unread mail that has not been marked seen. It
 * shows an error title and a fixed sender text when the mail status is 1; otherwise it shows the
 * subject, the sender or recipients depending on folder type, the date, and the read, star,
 * attachment and sync-error icons. markSeen and setIconVisible change flags that bind reads, so
 * they take effect only when called before bind, while setHeader, setDate and setIcon use the
 * views bind stores and so need bind to have run.
 */
package com.cybozu.kunailite.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.SyncError;
import com.cybozu.kunailite.common.util.ViewUtils;
import com.cybozu.kunailite.common.util.DateUtils;
import com.cybozu.kunailite.common.util.StringUtils;
import com.cybozu.kunailite.common.util.ImageUrlUtils;
import com.cybozu.kunailite.image.ImageLoader;
import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.model.Mail;
import com.cybozu.kunailite.mail.type.FolderType;

import java.util.LinkedList;

public class MailItem extends LinearLayout {
	private final Context context;
	private TextView subjectView;
	private TextView toFromView;
	private ImageView readIcon;
	private ImageView starIcon;
	private ImageView attachIcon;
	private TextView dateView;
	private RelativeLayout leftLayout;
	private RelativeLayout iconLayout;
	private ImageView syncErrorIcon;
	private LinearLayout headerLayout;
	private TextView headerText;
	/**
	 * bind reads this to show or hide the icon area; it stays true unless setIconVisible(false) is
	 * called.
	 */
	private boolean iconVisible = true;
	private RelativeLayout deleteCheckboxArea;
	private ImageView iconView;
	private CheckBox deleteCheckbox;
	/**
	 * Set by markSeen; once true, bind treats unread mail as read when choosing the layout and the
	 * unread icon.
	 */
	private boolean seen;
	
	public MailItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public MailItem(Context context) {
		this(context, null);
	}
	
	/**
	 * The checkbox views are found inside bind, so bind must run first; in delete mode the
	 * checkbox mirrors the mail's checked state.
	 */
	public final void bindWithCheckbox (Mail mail, boolean deleteMode, int type) {
		this.bind(mail,type);
		if (deleteMode) {
			deleteCheckboxArea.setVisibility(VISIBLE);
			deleteCheckbox.setChecked(mail.isChecked());
		} else {
			deleteCheckboxArea.setVisibility(GONE);
		}
	}
	
	/**
	 * type is a folder type value, compared with FolderType.SENT and FolderType.DRAFT to choose
	 * between recipients and sender.
	 */
	public final void bind(Mail mail, int type) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.mail_mail_list_item, null);
		
		// Unread mail not yet marked seen gets the newly layout, which replaces the default one
		// inflated above.
		if (!mail.isRead() && !seen) {
			view = inflater.inflate(R.layout.mail_mail_list_item_newly, null);
		}
		
        subjectView = (TextView) view.findViewById(R.id.mail_mail_subject);
        toFromView = (TextView) view.findViewById(R.id.mail_mail_to_from);
        dateView = (TextView) view.findViewById(R.id.mail_mail_date);
        readIcon = (ImageView) view.findViewById(R.id.mail_mail_isread);
        starIcon = (ImageView) view.findViewById(R.id.mail_mail_star);
        attachIcon = (ImageView) view.findViewById(R.id.mail_mail_attach);
        syncErrorIcon = (ImageView) view.findViewById(R.id.mail_list_item_synexception);
        leftLayout = (RelativeLayout) view.findViewById(R.id.mail_mail_left);
        iconLayout = (RelativeLayout) view.findViewById(R.id.mail_icon_layout);
        headerLayout = (LinearLayout) view.findViewById(R.id.common_list_item_header);
        headerText = (TextView) view.findViewById(R.id.common_list_item_header_text);
        deleteCheckbox = (CheckBox) view.findViewById(R.id.mail_delete_checkbox);
        // The checkbox is not clickable itself, so its state changes only through setChecked from
        // the Mail.
        deleteCheckbox.setClickable(false);
        deleteCheckboxArea = (RelativeLayout) view.findViewById(R.id.mail_delete_checkbox_erea);
        iconView = (ImageView) view.findViewById(R.id.mail_icon);
        
        // The row's tag is the Mail, so list click handlers can read it back.
        setTag(mail);
    	addView(view);

    	if (mail != null) {
			boolean error = false;
			// Status 1 marks an error entry, which gets a fixed error title, the no-sender text, a
			// visible unread icon and no attachment icon.
			if (mail.getStatus()==1) {
				error = true;
			}
			if (error) {
				subjectView.setText(context.getString(R.string.mail_title_error));
			} else {
				subjectView.setText(mail.getSubject());			
				// An empty subject is replaced by the untitled string.
				if (!StringUtils.isEmpty(mail.getSubject())) {
					subjectView.setText(mail.getSubject());
		    	} else {
		    		subjectView.setText(context.getString(R.string.mail_untitled));
				}
			}
			// getDate must hold a decimal long for Long.parseLong, which passes it on to
			// DateUtils.formatDate; any other text throws NumberFormatException.
			dateView.setText(DateUtils.formatDate(Long.parseLong(mail.getDate())));
			if (!error) {
				// Sent and draft folders show recipients through toFrom, and all other folders
				// show the sender through from.
				String temp = FolderType.SENT.getValue() == type || FolderType.DRAFT.getValue() == type ? toFrom(mail) : from(mail);
				toFromView.setText(temp);
    		} else {
        		toFromView.setText(context.getString(R.string.mail_From_is_none));
    		}
    		if (error) {
        		readIcon.setVisibility(VISIBLE);
	    	} else {
	    		if (!mail.isRead() && !seen) {
	        		readIcon.setVisibility(VISIBLE);
				} else {
					readIcon.setVisibility(INVISIBLE);
				}
	    	}
			starIcon.setVisibility(mail.isStarred() ? VISIBLE : INVISIBLE);
			
			attachIcon.setVisibility(!error && !ViewUtils.isEmpty(mail.getAttachments()) ? VISIBLE : INVISIBLE);
			
			SyncError ei = mail.getSyncError();
            // The sync-error icon shows only when the mail has a SyncError with a non-null code,
            // and that code is passed through ImageUrlUtils.parse to ViewUtils.showSyncError.
            boolean flag = (ei != null) && (ei.getCode() != null);
            if (flag) {
    			String regex = ei.getCode();
    			ViewUtils.showSyncError(leftLayout, syncErrorIcon, ImageUrlUtils.parse(regex));
            }
            syncErrorIcon.setVisibility(flag ? VISIBLE : INVISIBLE);
            // GONE removes the icon area from the layout entirely when setIconVisible(false) was
            // called before bind.
            iconLayout.setVisibility(iconVisible ? VISIBLE:GONE);
    	}
	}
	
	/**
	 * Returns the sender's name, or the address when the name is null; a mail with no sender gives
	 * the no-sender string.
	 */
	private String from(Mail m) {
		if (m.getFrom() == null) {
			return context.getString(R.string.mail_From_is_none);
		}
		MailAddress from = m.getFrom();
        return (from != null) ? (from.getName() != null ? from.getName() : from.getAddress()) : "";
	}

    /**
     * Joins each recipient's name, or address when the name is null, with commas, then drops the
     * trailing comma; e.g. recipients named A and B build "A,B," and return "A,B". An empty list
     * gives the no-recipient string.
     */
    private String toFrom(Mail m) {
		if (!ViewUtils.isEmpty(m.getToList())) {
			LinkedList<MailAddress> to = m.getToList();
			StringBuffer sb = new StringBuffer();
			String result = "";
            if (!ViewUtils.isEmpty(to)) {
                for (MailAddress t : to) {
                    String name = t.getName();
                    if (name != null) {
                        sb.append(name);
                    } else {
                        sb.append(t.getAddress());
                    }
                    sb.append(",");
                }
                result = sb.toString();

                if (result.endsWith(",")) {
                    result = result.substring(0, result.length() - 1);
                }
            }
            return result;
    	} else {
    		return context.getString(R.string.mail_to_is_none);
    	}
	}
	
	/**
	 * An empty dateStr leaves the header as the layout set it; a non-empty one makes the header
	 * visible with that text.
	 */
	public final void setHeader(String dateStr) {
		if (!StringUtils.isEmpty(dateStr)) {
			headerLayout.setVisibility(VISIBLE);
			headerText.setText(dateStr);
		}
	}
	
	public final void setDate(String dateStr) {
		dateView.setText(dateStr);
	}
	
	/**
	 * Must be called before bind to affect the layout choice and the unread icon.
	 */
	public final void markSeen() {
		seen = true;
	}
	
	public final void setIconVisible(boolean visible) {
		iconVisible = visible;
	}

	/**
	 * Loads the image at iconUrl into the row's icon view, passing R.drawable.mail as the default
	 * image.
	 */
	public final void setIcon(String iconUrl) {
        ImageLoader.load(iconView, iconUrl,R.drawable.mail);
	}
}
