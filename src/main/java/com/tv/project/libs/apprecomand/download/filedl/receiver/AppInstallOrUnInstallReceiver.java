/*
 * Turns system package-change broadcasts into calls on an install/uninstall listener, and into
 * updates of the recommendation activity's current screen when that screen is Main. register
 * creates one receiver per Context, keeps it in a static map and subscribes it to package added,
 * changed, replaced and removed actions; unregister removes and unregisters it. onReceive takes
 * the package name from the intent data and sends real removals to uninstall, additions to
 * install, and replacements or changes to update, which reuses install.
 */
package com.tv.project.libs.apprecomand.download.filedl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tv.project.libs.apprecomand.RecommandAppActivity;
import com.tv.project.libs.apprecomand.screen.Main;
import com.tv.project.libs.apprecomand.screen.Screen;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 检测用户安装或者卸载应用
 */

public class AppInstallOrUnInstallReceiver extends BroadcastReceiver {

    private static final boolean DEBUG = false;

    private static final String TAG = "AppInstallOrUnInstallReceiver";

    private static String uninstallpn;

    private AppInstallOrUnInstallListener mAppInstallListener;

    public AppInstallOrUnInstallReceiver(
            AppInstallOrUnInstallListener mAppInstallListener) {

        this.mAppInstallListener = mAppInstallListener;
    }

    /**
     * One receiver per Context: a second register call for the same Context returns early and its
     * listener is ignored, and unregister uses the map to find the instance to unregister.
     */
    private static Map<Context, AppInstallOrUnInstallReceiver> mMapReceiver = new HashMap<Context, AppInstallOrUnInstallReceiver>();

    public static void register(Context mContext, AppInstallOrUnInstallListener mAppInstallListener) {
        if(mMapReceiver.containsKey(mContext)) return;

        AppInstallOrUnInstallReceiver mReceiver = new AppInstallOrUnInstallReceiver(mAppInstallListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        mContext.registerReceiver(mReceiver, filter);
        mMapReceiver.put(mContext, mReceiver);

    }

    public static void unregister(Context mContext) {
        AppInstallOrUnInstallReceiver mReceiver = mMapReceiver.remove(mContext);
        if(mReceiver != null) mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String dataString = intent.getDataString();
            if (dataString == null) return;
            // The data string has the form package:<name>, so package:com.a.b yields com.a.b.
            String packageName = dataString.substring("package:".length());
            String action = intent.getAction();
            // A removal flagged as replacing belongs to an update that arrives later as
            // PACKAGE_REPLACED, so only real removals reach uninstall.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                uninstall(packageName);
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {

                install(packageName);
            } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_PACKAGE_CHANGED)) {

                update(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized void uninstall(String packageName) {
        mAppInstallListener.unInstall(packageName);
        if(RecommandAppActivity.getInstance() == null) return;
        Screen mScr = RecommandAppActivity.getInstance().getCurScr();
        if(mScr instanceof Main) {
            ((Main)mScr).uninstalled(packageName);
        }
    }

    /**
     * The listener is told first, with currentdowning false; the screen is updated only if the
     * activity exists and its current screen is Main.
     */
    private synchronized void install(String pn) {
        mAppInstallListener.install(pn, false);
        if(RecommandAppActivity.getInstance() == null) return;
        Screen mScr = RecommandAppActivity.getInstance().getCurScr();
        if(mScr instanceof Main){
            ((Main)mScr).installed(pn);
        }

    }

    /*update install*/
    private synchronized void update(String pn) {
        // Replacements and changes take exactly the install path.
        install(pn);
    }

}
