// Stand-in for Walle's channel info (never found: the package carries no channel).
package com.meituan.android.walle;

public class ChannelInfo {
	private String channel;

	public String getChannel() {
		return channel;
	}
}
