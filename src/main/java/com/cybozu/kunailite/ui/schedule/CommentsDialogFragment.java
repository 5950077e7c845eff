/*
 * Fragment with a text box, a row of buttons and a list of attachments. newInstance packs the
 * button label ids, the selected index and the default text into arguments, and onCreate reads
 * them back. onCreateView inflates one button per label and tints the selected one. onViewCreated
 * fills the text box and gives each button an ActionClickListener3 with its index. addAttachment
 * appends to the attachment list and notifies the adapter, and onActivityCreated schedules a
 * ShowKeyboardTask on a new Timer 100 ms later.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.ExternalFileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class CommentsDialogFragment extends androidx.fragment.app.Fragment {

    /**
     * String resource ids, one per button in order; when null, the buttons already in the layout
     * stay and still get click listeners.
     */
    private int[] buttonLabels;
    /**
     * Index of the button drawn with the selected text color; an index outside the label array
     * tints no button.
     */
    private int selectedIndex;
    EditText textInput;

    /**
     * Holds ExternalFileItem entries; getAttachments returns this same list, so callers see later
     * additions and their own changes affect it.
     */
    List attachments = new ArrayList();
    private String defaultText;
    private CommentAttachmentAdapter attachmentAdapter = new CommentAttachmentAdapter(this);
    OnItemSelectedListener callback;

    public List getAttachments() {
        return attachments;
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard. This relies on textInput having been assigned in
        // onViewCreated.
        super.onStop();
        InputMethodManager imm = ((InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(this.textInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Values go into the argument Bundle under the same keys that onCreate reads back. A null
     * defaultText is left out, so onCreate gets null and no text is prefilled.
     */
    public static CommentsDialogFragment newInstance(int[] buttonLables, int selectedIndex, String defaultText) {
        CommentsDialogFragment fragment = new CommentsDialogFragment();
        Bundle args = new Bundle();
        args.putIntArray("BUTTONS", buttonLables);
        args.putInt("DEFAULT_SELECTED", selectedIndex);
        if(defaultText != null) {
            args.putString("DEFAULT_TEXT", defaultText);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate. With no arguments, all three fields keep their
        // defaults: null labels, index 0 and null text.
        Bundle args = this.getArguments();
        if(args != null) {
            this.buttonLabels = args.getIntArray("BUTTONS");
            this.selectedIndex = args.getInt("DEFAULT_SELECTED");
            this.defaultText = args.getString("DEFAULT_TEXT");
        }

        super.onCreate(savedInstanceState);
    }

    public void setCallback(OnItemSelectedListener callback) {
        this.callback = callback;
    }

    public void addAttachment(ExternalFileItem item) {
        // The adapter is notified right away, so an attached list view picks up the new item.
        this.attachments.add(item);
        this.attachmentAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.comments, container, false);
        LinearLayout ll = (LinearLayout)v.findViewById(R.id.btns);
        // Labels replace the layout's own buttons. weightSum is set to the label count, for
        // example 3 for three labels.
        if(this.buttonLabels != null) {
            ll.removeAllViews();
            int count = this.buttonLabels.length;
            ll.setWeightSum((float)count);

            for(int i = 0; i < count; ++i) {
                // Inflated against ll only for layout params (attach false), so the addView below
                // is what attaches it.
                View layout = inflater.inflate(R.layout.comments_button, ll, false);
                Button btn = (Button)layout.findViewById(R.id.btn);
                if(this.selectedIndex == i) {
                    btn.setTextColor(this.getActivity().getResources().getColorStateList(R.color.attach_file_text_finished_selector));
                }

                btn.setText(this.buttonLabels[i]);
                ll.addView(layout);
            }
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.textInput = (EditText)view.findViewById(R.id.text);
        if(this.defaultText != null) {
            this.textInput.setText(this.defaultText);
        }

        ListView attachmentsView = (ListView)view.findViewById(R.id.attachments);
        attachmentsView.setAdapter(this.attachmentAdapter);
        this.textInput.setFocusableInTouchMode(true);
        LinearLayout ll = (LinearLayout)view.findViewById(R.id.btns);

        // Listeners go on every child of the button row, so each index matches its label's
        // position whenever labels were given.
        for(int i = 0; ll.getChildCount() > i; ++i) {
            ll.getChildAt(i).setOnClickListener(new ActionClickListener3(this, i));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        (new Timer()).schedule(new ShowKeyboardTask(this), 100L);
        super.onActivityCreated(savedInstanceState);
    }
}
