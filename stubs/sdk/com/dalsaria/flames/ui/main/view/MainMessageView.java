// Stand-in for the message SDK's message bar: lists the titles; a click reads the first unread one.
package com.dalsaria.flames.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaria.flames.provider.bll.application.configuration.message.IMessageReadChangeListener;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;

import java.util.ArrayList;
import java.util.List;

public class MainMessageView extends LinearLayout {
	private IMessageReadChangeListener listener;
	private List<MessageData> messages = new ArrayList<>();

	public MainMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setMessageReadChangeListener(IMessageReadChangeListener listener) {
		this.listener = listener;
	}

	public void setMessageData(ALLMessagePageData data) {
		messages = data.getMessageList();
		removeAllViews();
		for (MessageData md : messages) {
			TextView tv = new TextView(getContext());
			tv.setText(md.getTitle());
			addView(tv);
		}
	}

	public void onClick(View v) {
		for (MessageData md : messages) {
			if (!md.getIsSave()) {
				md.setIsSave(true);
				if (listener != null) {
					listener.onMessageReadChange(true, md);
				}
				return;
			}
		}
	}
}
