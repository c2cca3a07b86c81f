// Stand-in for the message SDK's page of messages.
package com.dalsaria.flames.provider.dal.net.http.entity.message;

import java.util.List;

public class ALLMessagePageData {
	private final List<MessageData> messageList;

	public ALLMessagePageData(List<MessageData> messageList) {
		this.messageList = messageList;
	}

	public List<MessageData> getMessageList() {
		return messageList;
	}
}
