/*
 * Runs a command given as an argument array and blocks until it exits.
 */
package com.valtelor.download.utils;

/**
 * 执行shell命令
 */
public class ShellUtils {

	/**
	 * 执行命令并等它结束
	 * @return 命令的退出码，启动失败时为-1
	 */
	public static int exec(String[] cmd) {
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			// waitFor blocks the caller and returns the exit code; the output streams are not read
			// here.
			return process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
