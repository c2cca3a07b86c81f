// Stand-in for the message SDK's message: a title and whether it was read (saved).
package com.dalsaria.flames.provider.dal.net.http.entity.message;

public class MessageData {
	private String title;
	private boolean isSave;

	public MessageData(String title, boolean isSave) {
		this.title = title;
		this.isSave = isSave;
	}

	public String getTitle() {
		return title;
	}

	public boolean getIsSave() {
		return isSave;
	}

	public void setIsSave(boolean isSave) {
		this.isSave = isSave;
	}
}
