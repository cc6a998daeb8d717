package com.netease.nimlib.sdk.avchat.model;

import android.content.Context;
import android.view.SurfaceView;

/** Stand-in for NIM's video surface (com.netease.nimlib.sdk.avchat.model.AVChatVideoRender). */
public class AVChatVideoRender extends SurfaceView {
    /**
     * Draws no video here.
     */
    public AVChatVideoRender(Context context) {
        super(context);
    }
}
