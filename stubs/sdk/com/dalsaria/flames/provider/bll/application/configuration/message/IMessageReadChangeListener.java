// Stand-in for the message SDK's read-state callback.
package com.dalsaria.flames.provider.bll.application.configuration.message;

import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;

public interface IMessageReadChangeListener {
	void onMessageReadChange(boolean isRead, MessageData messageData);
}
