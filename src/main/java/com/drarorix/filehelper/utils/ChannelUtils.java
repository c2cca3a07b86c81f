/*
 * Reads the distribution channel that Walle wrote into the APK, using a fixed default when none is
 * present, and starts MobclickAgent analytics with the app key and that channel.
 */
package com.drarorix.filehelper.utils;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;

public class ChannelUtils {

    // 这是友盟统计的appkey
    public static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";

    public static void setUmengApkAndChannel(Context context) {
        String channel = getChannel(context);
        if (channel == null) {
            // 没有取到渠道号，不做统计
            return;
        }

        // 配置统计的基本信息
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, UMENG_APPKEY, channel);
        MobclickAgent.startWithConfigure(config);
    }

    public static boolean isRemoveUmengPush(Context context) {
        return false;
    }

    public static String getChannel(Context context) {
        // Null here means no channel was written into the APK; the default replaces it before
        // returning.
        String channelInApk = WalleChannelReader.getChannel(context);
        if(channelInApk == null){
            channelInApk = "znds";
        }
        return channelInApk;
    }

}
