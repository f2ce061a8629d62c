// Stand-in for the Freshchat SDK's conversation screen (see Freshchat.java): the messages of the
// conversation the app opened, a field and a send button. Built in code, as the SDK brings its
// own layouts.
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConversationActivity extends Activity {
    private Freshchat freshchat;
    private LinearLayout messages;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        freshchat = Freshchat.getInstance(this);
        setTitle(freshchat.getOpenedTitle());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        Button send = new Button(this);
        send.setText(android.R.string.ok);
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                freshchat.sendMessage(text);
                input.setText("");
                show();
            }
        });
        root.addView(messages);
        root.addView(input);
        root.addView(send);
        setContentView(root);
        show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        freshchat.markRead();
    }

    /**
     * The list is rebuilt only on create and after the user sends. A team message pushed while
     * this screen is open therefore does not appear until the screen is created again, whereas the
     * SDK's screen shows replies as they arrive.
     */
    private void show() {
        messages.removeAllViews();
        for (Freshchat.Message message : freshchat.getMessages()) {
            TextView view = new TextView(this);
            view.setText(message.text);
            view.setTextAlignment(message.fromUser ? TextView.TEXT_ALIGNMENT_VIEW_END : TextView.TEXT_ALIGNMENT_VIEW_START);
            messages.addView(view);
        }
    }
}
