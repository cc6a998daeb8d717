package com.netease.nim.uikit.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Stand-in for the UI kit's channel helper (com.netease.nim.uikit.common.util.ChannelUtils). */
public class ChannelUtils {
    /** The distribution channel from the manifest meta-data UMENG_CHANNEL, "" when there is none. */
    public static String getDistributeChannel(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("UMENG_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
