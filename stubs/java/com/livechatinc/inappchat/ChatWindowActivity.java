// Stand-in for com.livechatinc.inappchat.ChatWindowActivity of the LiveChat in-app chat SDK, which
// can't be had here. There is no chat service: the screen says so, with the group and licence
// number it was started with.
package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Live chat stand-in: chat is not available in this build.\n"
                + "Group: " + getIntent().getStringExtra("KEY_GROUP_ID") + "\n"
                + "Licence: " + getIntent().getStringExtra("KEY_LICENCE_NUMBER"));
        setContentView(text);
    }
}
