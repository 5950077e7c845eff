/*
 * Feeds an autocomplete dropdown with email contacts from the device. As text is typed,
 * runQueryOnBackgroundThread queries the platform's email filter URI with it. newView inflates a
 * row and caches its two text views in a RecipientViewHolder that bindView fills. convertToString
 * supplies the text put into the field when a row is picked, and getRecipientAt turns a row into a
 * MailAddress. target only carries a RecipientType that callers set and read back.
 */
package com.cybozu.kunailite.address.recipient;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.type.RecipientType;

public final class RecipientAdapter extends ResourceCursorAdapter {

    /**
     * Column order matters: bindView, convertToString and getRecipientAt read index 1 as the name
     * and index 2 as the address.
     */
    private static final String[] PROJECTION = {
        ContactsContract.Data._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Email.DATA
    };
    private RecipientType target;
    private ContentResolver resolver;

    public RecipientAdapter(final Context context) {
        // Starts with no cursor, so the list stays empty until the first filter query supplies
        // one.
        super(context, R.layout.address_recipient_dropdown_item, null);
        resolver = context.getContentResolver();
    }

    public RecipientType getTarget() {
        return target;
    }

    @Override
    public void bindView(final View view, Context context, Cursor c) {
        // The tag is the holder that newView attached, so every recycled row already has its views
        // looked up.
        RecipientViewHolder vh = (RecipientViewHolder) view.getTag();
        // For a contact named N with address A, the row shows "N" on the name line and <A> on the
        // email line.
        vh.nameView.setText(new StringBuilder("\"").append(c.getString(1)).append("\"").toString());
        vh.emailView.setText(new StringBuilder("<").append(c.getString(2)).append(">").toString());
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Picking that row inserts "N"<A>, with no space between the quoted name and the bracketed
        // address.
        return new StringBuilder("\"").append(cursor.getString(1)).append("\"<").append(cursor.getString(2)).append(">").toString();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);
        RecipientViewHolder vh = new RecipientViewHolder();
        vh.nameView = (TextView) v.findViewById(R.id.name);
        vh.emailView = (TextView) v.findViewById(R.id.email);
        v.setTag(vh);
        return v;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor;
        try {
            // A null constraint becomes an empty filter instead of failing in toString.
            String slot = constraint == null ? "" : constraint.toString();
            // Encoding keeps characters such as '/' in the typed text from being read as extra
            // path segments of the filter URI.
            String keyword = Uri.encode(slot);
            Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, keyword);
            // Most-contacted addresses come first, and ties are ordered by display name.
            cursor = resolver.query(uri, PROJECTION, null, null, "times_contacted DESC, display_name");
        } catch (Exception e) {
            // Any query failure is logged and yields a null cursor, which the dropdown treats as
            // no matches.
            cursor = null;
            Logger.warning(e);
        }
        // バックグラウンドスレッドで件数を取得し、クエリを実行させておく
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    public void setTarget(RecipientType target) {
        this.target = target;
    }

    public MailAddress getRecipientAt(int position) {
        // getItem moves the adapter's shared cursor to the position, so the row must be read
        // before anything else moves it.
        Cursor c = (Cursor)super.getItem(position);
        MailAddress recipient = new MailAddress();
        // As everywhere in mail, the name goes in the email slot and the address in the display name.
        recipient.setEmail(c.getString(1));
        recipient.setDisplayName(c.getString(2));
        return recipient;
    }
}
