// Stand-in for the message SDK: answers with the messages it holds (none to begin with).
package com.dalsaria.flames;

import android.content.Context;

import com.dalsaria.flames.provider.bll.application.configuration.message.IFlamesMessageListener;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;

import java.util.ArrayList;
import java.util.List;

public class FlamesManager {
	private static final FlamesManager INSTANCE = new FlamesManager();
	private final List<MessageData> messageList = new ArrayList<>();
	private String deviceId;

	public static FlamesManager getInstance() {
		return INSTANCE;
	}

	public FlamesManager setApplicationContext(Context context) {
		return this;
	}

	public FlamesManager setChannel(String channel) {
		return this;
	}

	public FlamesManager setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	/** The id the app gave (tests read it). */
	public String getDeviceId() {
		return deviceId;
	}

	public void initProvider() {
	}

	public void getMessageDataList(IFlamesMessageListener listener) {
		listener.onRequestAllMessage(new ALLMessagePageData(new ArrayList<>(messageList)));
	}
}
