// Stand-in for Walle's channel reader: the package carries no channel.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
	public static String getChannel(Context context) {
		return null;
	}

	public static ChannelInfo getChannelInfo(Context context) {
		return null;
	}
}
