/*
 * Lists friend and system messages in a ListView and lets the user accept friend requests from a
 * row. getView reformats each message's create time to month/day and clock, then fills the row by
 * message type. Friend types 1 and 2 load the sender's avatar with Glide, type 3 shows a system
 * icon and the message title, and only type 1 shows the accept button. Accepting sends the
 * server's agree request with the session token. On success the matching message is dropped and
 * the list refreshed; an expired-token code posts an event on the bus, and other codes show a
 * centred toast.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.gattlib.http.afinal.FinalBitmap;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.bus.BusProvider;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.MsgNotificationDBUtil;
import com.yf.smart.lenovo.data.models.FriendInfomode;
import com.yf.smart.lenovo.data.models.FriendResultModes;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.event.InvalidAccessTokenEvent;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.util.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageNotificationAdapter extends BaseAdapter {

    private String tag = MessageNotificationAdapter.class.getSimpleName();
    private Context context;
    /**
     * May be the very list passed to the constructor; updateData refills it in place instead of
     * replacing it when it is non-null.
     */
    private ArrayList<FriendInfomode> friends;
    private ArrayList<FriendInfomode> emptyList = new ArrayList<>();
    private FinalBitmap bitmapLoader;
    private MsgNotificationDBUtil dbUtil;
    private Bitmap defaultHeadBitmap;

    public MessageNotificationAdapter(Context context, ArrayList<FriendInfomode> friends) {
        this.context = context;
        this.friends = friends;
        dbUtil = new MsgNotificationDBUtil(context);
        bitmapLoader = FinalBitmap.create(context);
        defaultHeadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_default_icon);
    }

    /**
     * With an existing list, the contents are copied over, so outside holders of that list see the
     * new data. Only when no list exists is dataList itself adopted.
     */
    public void updateData(ArrayList<FriendInfomode> dataList) {
        if (null != friends) {
            friends.clear();
            friends.addAll(dataList);
        } else {
            friends = dataList;
        }
        LogUtils.logDebug(tag, "updateAdapter  dataList  :" + friends.size());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == friends ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        LogUtils.logDefault(tag + " getItem position = " + position);
        // The position is clamped to the list bounds. For example, with 3 items a position of 5
        // returns item 2 and a position of -1 returns item 0.
        return friends == null ? null : position <= 0 ? friends.get(0) : position >= friends.size() ? friends.get(friends.size() - 1) : friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageViewHolder mViewHolder = null;
        final FriendInfomode friend = friends.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_noti_item, null);
            mViewHolder = new MessageViewHolder();
            mViewHolder.photoView = (ImageView) convertView.findViewById(R.id.mni_iv_photo);
            mViewHolder.nameView = (TextView) convertView.findViewById(R.id.mni_tv_name);
            mViewHolder.msgView = (TextView) convertView.findViewById(R.id.mni_tv_msg);
            mViewHolder.timeView = (TextView) convertView.findViewById(R.id.mni_tv_time);
            mViewHolder.agreeButton = (Button) convertView.findViewById(R.id.mni_btn_agree);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MessageViewHolder) convertView.getTag();
        }
        // A final copy of the holder, so the click listener below can reach the row's views.
        final MessageViewHolder clickHolder = mViewHolder;

        String t = friend.getCreateTime();
        int type = friend.getMsgType();
        // If parsing fails, the stack trace is printed and the raw create time is shown.
        try {
            SimpleDateFormat start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = start.parse(t);
            SimpleDateFormat end = new SimpleDateFormat("MM/dd HH:mm");
            t = end.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // message types: 1 friend request, 2 friend added, 3 system message
        if (1 == type || 2 == type) {
            com.bumptech.glide.request.RequestOptions b = new com.bumptech.glide.request.RequestOptions();
            b.placeholder(R.drawable.head_default_icon).error(R.drawable.head_default_icon);
            com.bumptech.glide.Glide.with(context).load(friend.getHeadPicFullUrl()).apply(b).into(mViewHolder.photoView);
            mViewHolder.nameView.setText(friend.getNickname());
            mViewHolder.msgView.setText(friend.getMsgContent());
            mViewHolder.timeView.setText(t);
        }

        if (3 == type) {
            mViewHolder.photoView.setImageResource(R.drawable.ic_systemdefault);
            mViewHolder.nameView.setText(friend.getMsgTitle());
            mViewHolder.msgView.setText(friend.getMsgContent());
            mViewHolder.timeView.setText(t);

        }

        // Set on every bind because a recycled row may have shown a type-1 message before.
        mViewHolder.agreeButton.setVisibility(1 == type ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind, so it captures the friend currently shown in this
        // row.
        mViewHolder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful accept removes the row with this user id and create time.
                acceptFriendRequest(friend.getUserId(), clickHolder.agreeButton, friend.getCreateTime(), clickHolder.msgView, clickHolder.timeView, position);
            }
        });

        return convertView;
    }

    /**
     * Of its parameters, only id and t are read; the callback uses them to find the accepted
     * message.
     */
    private void acceptFriendRequest(final String id, Button agreeButton, final String t, TextView msgView, TextView timeView, final int position) {
        String token = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().agreeFriendRequest(context, token, id, new Callback<FriendResultModes>() {
            @Override
            public void onResult(FriendResultModes resultModes) {
                // Codes ERROR0003 and ERROR0004 are treated as an invalid access token and handed
                // to bus subscribers.
                if (resultModes.getCode().equals(ResponseCode.ERROR0003.getCode()) || resultModes.getCode().equals(ResponseCode.ERROR0004.getCode())) {
                    BusProvider.getBus().post(new InvalidAccessTokenEvent());
                } else if (resultModes.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                    // The row is matched by user id and create time rather than by the bound
                    // position, because the list may have changed before the response arrives.
                    // Only the first match is removed.
                    for (int i = 0; i < friends.size(); i++) {
                        FriendInfomode f = friends.get(i);
                        if (id.equals(f.getUserId()) && t.equals(f.getCreateTime())) {
                            friends.remove(i);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    // Any other code is turned into a localized message by ResponseCode and shown
                    // as a short toast centred on screen.
                    Toast toast = Toast.makeText(context, ResponseCode.getMsg(context, resultModes.getCode()), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(String errMsg) {

            }
        }, FriendResultModes.class);
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    private static class MessageViewHolder {
        ImageView photoView;
        TextView nameView;
        TextView msgView;
        TextView timeView;
        Button agreeButton;
    }
}
