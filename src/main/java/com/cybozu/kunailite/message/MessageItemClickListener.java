/*
 * Opens the detail view for a tapped row using the MessageDetailData stored as the row view's tag;
 * a row whose tag is anything else, including null, is ignored.
 */
package com.cybozu.kunailite.message;

import android.view.View;
import android.widget.AdapterView;

import com.cybozu.kunailite.message.bean.MessageDetailData;

class MessageItemClickListener implements AdapterView.OnItemClickListener
{
	final MessageSearchResultFragment owner;

	MessageItemClickListener(MessageSearchResultFragment owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		Object tag = view.getTag();
		if (tag instanceof MessageDetailData)
		{
			owner.showMessageDetail((MessageDetailData)tag);
		}
	}
}
