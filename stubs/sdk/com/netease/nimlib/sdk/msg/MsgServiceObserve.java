package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for NIM's message events (com.netease.nimlib.sdk.msg.MsgServiceObserve). */
public class MsgServiceObserve {
    private static final List<Observer<List<IMMessage>>> receivers = new CopyOnWriteArrayList<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        if (register) {
            receivers.add(observer);
        } else {
            receivers.remove(observer);
        }
    }

    static void deliver(List<IMMessage> messages) {
        for (Observer<List<IMMessage>> observer : receivers) {
            observer.onEvent(messages);
        }
    }
}
