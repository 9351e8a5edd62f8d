/*
 * Binds a list of messages to MyMessageItem rows, each showing the title, summary and formatted
 * creation time. Read messages get grey text, and unread ones black and deep grey. Tapping a row
 * marks its message read in memory, redraws the list so that row turns grey, and opens
 * MyMessageDetailActivity with the message as the "message" extra.
 */
package com.mivivel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivivel.android.R;
import com.mivivel.android.bean.MessageInfo;
import com.mivivel.android.ui.MyMessageActivity;
import com.mivivel.android.ui.MyMessageDetailActivity;
import com.mivivel.android.ui.widget.MyMessageItem;
import com.mivivel.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
	
	public MessageAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * The list is kept by reference without a redraw. It must not be null, since getCount calls
	 * size on it.
	 */
	public void setMessageInfos(List<MessageInfo> messageInfos) {
		this.messageInfos = messageInfos;
	}

	@Override
	public int getCount() {
		return messageInfos.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		return messageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyMessageItem item;
		if (convertView == null) {
			item = new MyMessageItem(context);
		} else {
			item = (MyMessageItem) convertView;
		}
		
		final MessageInfo messageInfo = getItem(position);
		item.setMessage_title(messageInfo.getTitle());
		item.setMessage_content(messageInfo.getSummary());
		// createTime must be a decimal long string. A value such as "abc" makes parseLong throw a
		// NumberFormatException.
		item.setMessage_date(Utils.convertTime(Long.parseLong(messageInfo.getCreateTime())));
		// Any status other than HASREAD, including null, is drawn as unread.
		if(MyMessageActivity.HASREAD.equals(messageInfo.getStatus())){
			item.setMessage_titleColor(context.getResources().getColor(R.color.grey));
			item.setMessage_contentColor(context.getResources().getColor(R.color.grey));
		} else {
			item.setMessage_titleColor(context.getResources().getColor(R.color.black));
			item.setMessage_contentColor(context.getResources().getColor(R.color.deep_grey));
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the in-memory object in the list changes, and it changes before the redraw,
				// so the row shows as read when the user comes back.
				messageInfo.setStatus(MyMessageActivity.HASREAD);
				notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setClass(context, MyMessageDetailActivity.class);
				intent.putExtra("message", messageInfo);
				context.startActivity(intent);
			}
		});
		return item;
	}
	
}
