// Stand-in for the message SDK's text helper.
package com.dalsaria.flames.provider.dal.util;

public class TextUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
