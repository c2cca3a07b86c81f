/*
 * Callback contract for losing and gaining connectivity, with a Wi-Fi flag.
 */
package com.tv.project.libs.apprecomand.download.filedl.receiver;

public interface NetWorkListener
{
	void onDisconnected();
	void onConnected(boolean isWifi);
}
