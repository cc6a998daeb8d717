package com.netease.nimlib.sdk;

/** Stand-in for NIM's status-bar notification settings (com.netease.nimlib.sdk.StatusBarNotificationConfig). */
public class StatusBarNotificationConfig {
    public Class<?> notificationEntrance;
    public int notificationSmallIconId;
    public String notificationSound;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
}
