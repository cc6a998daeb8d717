package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.telbenex.main.R;

import java.util.List;

/**
 * Stand-in for the UI kit's one-to-one chat (com.netease.nim.uikit.session.activity.P2PMessageActivity):
 * lists the messages exchanged with extra "account" and sends the typed text through MsgService.
 */
public class P2PMessageActivity extends Activity implements Observer<List<IMMessage>> {
    private String account;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_p2p_message);
        account = getIntent().getStringExtra("account");
        setTitle(account);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.nim_messages)).setAdapter(adapter);
        final EditText input = findViewById(R.id.nim_input);
        findViewById(R.id.nim_send).setOnClickListener(v -> {
            if (input.getText().toString().trim().isEmpty()) {
                return;
            }
            NIMClient.getService(MsgService.class).sendMessage(
                    MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, input.getText().toString()), false);
            input.setText("");
            onEvent(null);
        });
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(this, true);
        onEvent(null);
    }

    /** Shows the session anew, on start, after a send and on each received message. */
    @Override
    public void onEvent(List<IMMessage> received) {
        adapter.clear();
        // The event's own list goes unused; the whole session is read anew from MsgService.
        for (IMMessage msg : NIMClient.getService(MsgService.class).queryMessageList(account)) {
            // Each message is one plain "sender: content" text row, with no attachment view,
            // unlike the UI kit's message bubbles.
            adapter.add(msg.getFromAccount() + ": " + msg.getContent());
        }
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(this, false);
        super.onDestroy();
    }
}
