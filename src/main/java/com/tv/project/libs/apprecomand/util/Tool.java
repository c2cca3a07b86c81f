/*
 * Static helpers: a local adb port probe, and overlap tests on half-open ranges.
 */
package com.tv.project.libs.apprecomand.util;

import java.net.InetSocketAddress;
import java.net.Socket;

public class Tool {
	/**
	 * 本机的adb网络端口能否连上（会阻塞，最多1秒）
	 */
	public static boolean testAdb() {
		Socket s = new Socket();
		try {
			// Waits at most 1000 ms. A refused or timed-out connection throws and gives false.
			s.connect(new InetSocketAddress("127.0.0.1", 5555), 1000);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				// The socket is closed in every case, including after a failed connect.
				s.close();
			} catch (Exception e) {
			}
		}
	}

	/** 两条线段[start, start+len)是否重叠 */
	public static boolean checkLine(int start1, int len1, int start2, int len2) {
		return lineCloss(start1, len1, start2, len2) > 0;
	}

	/** 两条线段重叠部分的长度，不重叠为0 */
	public static int lineCloss(int start1, int len1, int start2, int len2) {
		// Example: [0,10) and [5,15) give min(10,20) - max(0,5) = 5. [0,3) and [5,7) give 3 - 5 =
		// -2, which is clamped to 0. Ranges that only touch end to end also give 0.
		int l = Math.min(start1 + len1, start2 + len2) - Math.max(start1, start2);
		return l > 0 ? l : 0;
	}
}
