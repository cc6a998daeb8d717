package com.netease.nim.uikit.custom;

import android.content.Context;

/** Stand-in for the UI kit's user info provider (com.netease.nim.uikit.custom.DefalutUserInfoProvider); the stand-in SDK asks it nothing. */
public class DefalutUserInfoProvider {
    public DefalutUserInfoProvider(Context context) {
    }
}
