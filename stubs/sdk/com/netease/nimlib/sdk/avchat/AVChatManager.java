package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoRender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for NIM's call engine (com.netease.nimlib.sdk.avchat.AVChatManager). It keeps the state
 * of the one running call; the call network is the other phone, which a test plays through the
 * peer methods at the end. No media flows: a render only records whose video it shows.
 */
public class AVChatManager {
    private static final AVChatManager instance = new AVChatManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Observer<AVChatData>> incomingObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<Boolean>> ackObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatData>> hangUpObservers = new CopyOnWriteArrayList<>();
    private final Map<String, AVChatVideoRender> renders = new HashMap<>();
    private AVChatData call; // the running call, null when there is none
    private long lastChatId;
    private boolean frontCamera = true;
    private AVChatParameters parameters;

    public static AVChatManager getInstance() {
        return instance;
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        observe(incomingObservers, observer, register);
    }

    /** The called peer's answer: true when it accepts, false when it refuses. */
    public void observeCalleeAckNotification(Observer<Boolean> observer, boolean register) {
        observe(ackObservers, observer, register);
    }

    /** The peer hung up (or cancelled its call). */
    public void observeHangUpNotification(Observer<AVChatData> observer, boolean register) {
        observe(hangUpObservers, observer, register);
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /** Calls account; answers with the call's data on the main thread, then the peer answers. */
    public void call(String account, AVChatType type, RequestCallback<AVChatData> callback) {
        final AVChatData data = new AVChatData(account, ++lastChatId, type, null);
        call = data;
        mainHandler.post(() -> callback.onSuccess(data));
    }

    /** Accepts the incoming call; fails when the caller has already hung up. */
    public void accept(RequestCallback<Void> callback) {
        final boolean ringing = call != null;
        mainHandler.post(() -> {
            if (ringing) {
                callback.onSuccess(null);
            } else {
                callback.onFailed(404);
            }
        });
    }

    /** Ends the running call from this side: hang up, cancel or refuse. */
    public void hangUp() {
        call = null;
    }

    /** The running call's id, 0 when there is none. */
    public long getCurrentChatId() {
        return call == null ? 0 : call.getChatId();
    }

    public void setParameters(AVChatParameters parameters) {
        // The settings are stored but never read in this stub, while NIM's engine applies them.
        this.parameters = parameters;
    }

    /** Shows account's video in render; a null render takes it off its render. */
    public void setupVideoRender(String account, AVChatVideoRender render, boolean mirror, int scalingType) {
        if (render == null) {
            renders.remove(account);
        } else {
            renders.put(account, render);
        }
    }

    /** The render that shows account's video, null when none does. */
    public AVChatVideoRender getVideoRender(String account) {
        return renders.get(account);
    }

    /** Turns the local video to the other camera; true when it is the front one now. */
    public boolean switchCamera() {
        frontCamera = !frontCamera;
        return frontCamera;
    }

    // The other phone, played by a test (on the main thread).

    /** A call from account arrives: handed to the observeIncomingCall observers. */
    public AVChatData peerCall(String account, AVChatType type, String extra) {
        call = new AVChatData(account, ++lastChatId, type, extra);
        for (Observer<AVChatData> observer : incomingObservers) {
            observer.onEvent(call);
        }
        return call;
    }

    /** The called peer accepts (true) or refuses (false) the running call. */
    public void peerAnswer(boolean accept) {
        if (!accept) {
            call = null;
        }
        for (Observer<Boolean> observer : ackObservers) {
            observer.onEvent(accept);
        }
    }

    /** The peer hangs up the running call. */
    public void peerHangUp() {
        AVChatData data = call;
        call = null;
        for (Observer<AVChatData> observer : hangUpObservers) {
            observer.onEvent(data);
        }
    }
}
