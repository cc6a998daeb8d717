package com.netease.nim.demo.config.preference;

import android.content.SharedPreferences;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import unnamed.AccountIds;
import unnamed.PreferenceHelper;

/** Stand-in for the NIM demo's notification preferences (com.netease.nim.demo.config.preference.UserPreferences), kept in the app's preferences file. */
public class UserPreferences {

    private static SharedPreferences prefs() {
        return PreferenceHelper.getPrefs(AccountIds.getContext());
    }

    public static boolean getNotificationToggle() {
        return prefs().getBoolean("nim_notification_toggle", true);
    }

    /** The saved status-bar config, null when none was saved. */
    public static StatusBarNotificationConfig getStatusConfig() {
        SharedPreferences prefs = prefs();
        String entrance = prefs.getString("nim_status_entrance", null);
        if (entrance == null) {
            return null;
        }
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        try {
            config.notificationEntrance = Class.forName(entrance);
        } catch (ClassNotFoundException e) {
            return null;
        }
        config.notificationSmallIconId = prefs.getInt("nim_status_icon", 0);
        config.notificationSound = prefs.getString("nim_status_sound", null);
        config.ledARGB = prefs.getInt("nim_status_led_argb", 0);
        config.ledOnMs = prefs.getInt("nim_status_led_on", 0);
        config.ledOffMs = prefs.getInt("nim_status_led_off", 0);
        return config;
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        prefs().edit().putString("nim_status_entrance", config.notificationEntrance.getName())
                .putInt("nim_status_icon", config.notificationSmallIconId)
                .putString("nim_status_sound", config.notificationSound)
                .putInt("nim_status_led_argb", config.ledARGB)
                .putInt("nim_status_led_on", config.ledOnMs)
                .putInt("nim_status_led_off", config.ledOffMs)
                .apply();
    }
}
