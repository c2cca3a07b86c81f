/*
 * Builds the home Main screen on request, bound to the current RecommandAppActivity, and loads its
 * data before returning it.
 */
package com.tv.project.libs.apprecomand;

import com.tv.project.libs.apprecomand.screen.Main;

public class Manager {
	private static Manager instance;

	public static Manager getInatance() {
		if (instance == null)
			instance = new Manager();
		return instance;
	}

	public Manager() {
	}
	
	private Main main;

	/**
	 * 获取首页
	 */
	public Main getMain() {
		main = new Main(RecommandAppActivity.getInstance());
		main.loadData();
		return main;
	}

}
