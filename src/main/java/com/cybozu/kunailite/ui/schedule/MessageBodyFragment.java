/*
 * Shows the body of one message as link-aware text, with a single title entry in the overflow
 * toolbar. The work is split across lifecycle callbacks: onCreate reads the serialized message
 * from the arguments, onCreateView inflates the layout, onViewCreated finds the body view, and
 * onActivityCreated writes the text into it, which relies on onViewCreated having run before it.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.ui.KunaiUrlTextView;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageRecord;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

public class MessageBodyFragment extends OverflowMenuBase {

    private MessageDetailData message;

    private KunaiUrlTextView bodyView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // message is set only in onCreate. When it or its body is missing, the body view is left as
        // inflated.
        if(this.message != null)
        {
            MessageRecord body = this.message.getMessage();
            if(body != null)
            {
                this.bodyView.setText(body.getBody());
                // Runs after setText, so the URL spans are built on the body just set.
                this.bodyView.linkifyUrlSpans();
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle arguments = this.getArguments();
        if(arguments != null)
        {
            // Read under the key "message"; when that key is absent getSerializable yields null
            // and message stays null.
            this.message = ((MessageDetailData)arguments.getSerializable("message"));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.message_message_body, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        this.bodyView = (KunaiUrlTextView) view.findViewById(R.id.ms_message_body);
    }

    @Override
    public void populateItems(List items)
    {
        // The toolbar gets only this title item.
        items.add(new TextItem(R.string.ms_title_detail));
    }
}
