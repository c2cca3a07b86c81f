// Stand-in for the message SDK: fetches the device's messages from its message server (the
// stand-in server answers for that host) and hands them to the app on the main thread.
package com.dalsaria.flames;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalsaria.flames.provider.bll.application.configuration.message.IFlamesMessageListener;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FlamesManager {
	private static final FlamesManager INSTANCE = new FlamesManager();
	private static final String MESSAGE_URL = "http://message.example/api/messages.php";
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

	/** Asks the message server in the background; the listener hears the list, or the error, on the main thread. */
	public void getMessageDataList(IFlamesMessageListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				List<MessageData> list = fetch();
				main.post(() -> listener.onRequestAllMessage(new ALLMessagePageData(list)));
			} catch (Exception e) {
				main.post(listener::onRequestAllMessageError);
			}
		}, "flames-messages").start();
	}

	private static List<MessageData> fetch() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(MESSAGE_URL).openConnection();
		String body;
		try (InputStream in = c.getInputStream()) {
			body = new String(in.readAllBytes(), "UTF-8");
		} finally {
			c.disconnect();
		}
		JSONArray items = new JSONObject(body).getJSONArray("messageList");
		List<MessageData> list = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			list.add(new MessageData(o.getString("title"), o.optBoolean("isSave")));
		}
		return list;
	}
}
