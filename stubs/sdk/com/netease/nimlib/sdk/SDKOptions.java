package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;

/** Stand-in for NIM's start-up options (com.netease.nimlib.sdk.SDKOptions). */
public class SDKOptions {
    /**
     * Here NIMClient.init reads only statusBarNotificationConfig, unlike the SDK.
     */
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public String sdkStorageRootPath;
    public String databaseEncryptKey;
    public boolean preloadAttach;
    public int thumbnailSize;
    public Object userInfoProvider;
    public MessageNotifierCustomization messageNotifierCustomization;
    public boolean sessionReadAck;
    public String appKey;
}
