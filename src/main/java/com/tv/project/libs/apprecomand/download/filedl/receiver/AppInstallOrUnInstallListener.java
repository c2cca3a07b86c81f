/*
 * Callback contract for package install and uninstall events, keyed by package name.
 */
package com.tv.project.libs.apprecomand.download.filedl.receiver;

public interface AppInstallOrUnInstallListener
{

    void unInstall(String packName);

    void install(String packName,boolean currentdowning);
}
