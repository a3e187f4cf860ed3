/*
 * Shows one chat screen titled with the "ChatName" string from the starting intent's extras; the
 * back arrow finishes the activity and returns to the screen that started it.
 */
package com.brinovik.bigfish;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * 群聊画面，显示传入的群名称
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Callers must put a "ChatName" string in the extras, because the title is read once here
        // and not changed later.
        Bundle bundle = getIntent().getExtras();
        TextView tvName = (TextView) findViewById(R.id.chat_name);
        tvName.setText(bundle.getString("ChatName"));

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
