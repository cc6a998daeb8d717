package com.netease.nim.uikit.common.util.sys;

import android.content.res.Resources;

/** Stand-in for the UI kit's screen helper (com.netease.nim.uikit.common.util.sys.ScreenUtil). */
public class ScreenUtil {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
