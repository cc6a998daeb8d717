package com.netease.nim.uikit;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.session.activity.P2PMessageActivity;

/** Stand-in for the NIM UI kit entry point (com.netease.nim.uikit.NimUIKit). */
public class NimUIKit {
    private static Context context;
    private static String account;
    private static CustomPushContentProvider pushContentProvider;

    public static void init(Context context) {
        NimUIKit.context = context.getApplicationContext();
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    /** Opens the one-to-one chat with account. */
    public static void startP2PSession(Context context, String account) {
        context.startActivity(new Intent(context, P2PMessageActivity.class).putExtra("account", account));
    }

    /** Keeps the provider of offline-push texts (there is no push here). */
    public static void CustomPushContentProvider(CustomPushContentProvider provider) {
        pushContentProvider = provider;
    }
}
