/*
 * Reads the messages from the intent extra and shows them through MessageNotificationAdapter, with
 * an empty view for no messages. It then sends one mark-read call to the server that carries only
 * the access token, not the individual messages.
 */
package com.yf.smart.lenovo.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.FriendInfomode;
import com.yf.smart.lenovo.entity.BaseResponse;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.adapter.MessageNotificationAdapter;
import com.yf.smart.lenovo.util.UserSession;

import java.util.ArrayList;

/**
 * Lists the friend and system messages handed over in "resultList" and tells the server that
 * they have been read.
 */
public class MessageNotification extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_notification);

        ((TextView) findViewById(R.id.at_tv_title)).setText(R.string.msg_noti);
        findViewById(R.id.at_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        @SuppressWarnings("unchecked")
        ArrayList<FriendInfomode> messages = (ArrayList<FriendInfomode>) getIntent().getSerializableExtra("resultList");
        // A missing extra becomes an empty list so the adapter and the empty view still work.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        ListView listView = (ListView) findViewById(R.id.msg_list);
        listView.setEmptyView(findViewById(R.id.msg_empty));
        listView.setAdapter(new MessageNotificationAdapter(this, messages));

        String token = UserSession.getInstance().getAccessToken();
        // The mark-read call is skipped when there is nothing to mark or no signed-in token. Its
        // callback ignores success and failure alike, so the list is shown the same whatever the
        // server answers.
        if (!messages.isEmpty() && !TextUtils.isEmpty(token)) {
            ServerApi.getInstance().updateMessageNotifications(this, token, new Callback<BaseResponse>() {
                @Override
                public void onResult(BaseResponse result) {
                }

                @Override
                public void onFailure(String msg) {
                }
            }, BaseResponse.class);
        }
    }
}
