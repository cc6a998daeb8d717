package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Netease NIM SDK entry point (com.netease.nimlib.sdk.NIMClient). Its services
 * work inside this process, with no cloud behind them.
 */
public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static SDKOptions options;
    private static boolean notificationEnabled;
    private static StatusBarNotificationConfig statusBarConfig;

    /** Keeps the options and logs in when given a LoginInfo. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NIMClient.options = options;
        statusBarConfig = options.statusBarNotificationConfig;
        if (info != null) {
            getService(AuthService.class).login(info);
        }
    }

    /** One instance per service class. */
    public static synchronized <T> T getService(Class<T> service) {
        Object instance = services.get(service);
        if (instance == null) {
            try {
                instance = service.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(service, instance);
        }
        return service.cast(instance);
    }

    public static StatusCode getStatus() {
        // Only UNLOGIN or LOGINED; NIM also reports connecting states.
        return getService(AuthService.class).getAccount() == null ? StatusCode.UNLOGIN : StatusCode.LOGINED;
    }

    public static void toggleNotification(boolean on) {
        // Only recorded; nothing here posts notifications.
        notificationEnabled = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarConfig = config;
    }
}
