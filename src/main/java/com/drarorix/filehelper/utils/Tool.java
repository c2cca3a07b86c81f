package com.drarorix.filehelper.utils;

import java.util.Locale;

public class Tool {

	/**
	 * 系统语言是否为中文
	 */
	public static boolean isLunageSettingChinese() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * 判断两条线段是否有重叠部份
	 * @param start1 线段1起点
	 * @param len1   线段1长度
	 * @param start2 线段2起点
	 * @param len2   线段2长度
	 */
	public static boolean checkLine(float start1, float len1, float start2, float len2) {
		return start1 < start2 + len2 && start2 < start1 + len1;
	}

	/**
	 * 两条线段重叠部份的长度，不重叠时为0
	 */
	public static float lineCloss(float start1, float len1, float start2, float len2) {
		float overlap = Math.min(start1 + len1, start2 + len2) - Math.max(start1, start2);
		return overlap > 0 ? overlap : 0;
	}
}
