/*
 * Callback contract for pause, cancel and resume requests on a download identified by its URL.
 */
package com.tv.project.libs.apprecomand.download.filedl.receiver;

public interface DownloadServiceListener
{
	void onPause(String downloadUrl);
	void onCancel(String url,String packName);


	/*restart*/
	void onResume(String downloadurl, int type);
}
