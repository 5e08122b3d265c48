/*
 * List adapter for friend search results. Each row shows an avatar loaded by Glide and the
 * nickname with matches of the search keyword highlighted. Under one specific app package name,
 * the row's select button reports the tapped friend to a listener set through setListener.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.gattlib.http.afinal.FinalBitmap;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.FriendInfomode;
import com.yf.smart.lenovo.util.SettingsUtils;

import java.util.ArrayList;

public class FriendSearchAdapter extends BaseAdapter{
	private String logTag = "FriendSearchAdapter";
	private Context context;	
	private ArrayList<FriendInfomode> friends;
	/**
	 * Treated as literal text: getView passes it through Pattern.quote, so a keyword like "a.b"
	 * matches only those three characters, not any character between a and b.
	 */
	private String keyword;
	FinalBitmap bitmapLoader;
	private Bitmap defaultHead;
	/**
	 * May stay null, in which case taps are ignored.
	 */
	private FriendSelectListener listener = null;

	public FriendSearchAdapter(Context context, ArrayList<FriendInfomode> friends, String keyword){
		this.context = context;
		this.friends = friends;
		this.keyword = keyword;
		this.bitmapLoader = FinalBitmap.create(context);
		this.defaultHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_default_icon);
	}

	public void setListener(FriendSelectListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position)
	{
		return friends == null ? null : friends.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		FriendSearchViewHolder viewHolder;
		final FriendInfomode friend = friends.get(position);

		if (convertView == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.search_friend_item, null);
			viewHolder = new FriendSearchViewHolder();
			viewHolder.photoView = (ImageView) view.findViewById(R.id.sfi_iv_photo);
			viewHolder.nameView = (TextView) view.findViewById(R.id.sfi_tv_name);
			viewHolder.selectView = (ImageView) view.findViewById(R.id.imageview_right);
			view.setTag(viewHolder);
		}
		else
		{
			view = convertView;
			viewHolder = (FriendSearchViewHolder) view.getTag();
		}

		// The nickname is trimmed before highlighting, and matches are highlighted in the
		// light_text colour.
		viewHolder.nameView.setText(SettingsUtils.highlightText(
				context.getResources().getColor(R.color.light_text), 
				friend.getNickname().toString().trim(), 
				java.util.regex.Pattern.quote(keyword)));

		com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
		requestOptions.placeholder(R.drawable.head_default_icon).error(R.drawable.head_default_icon);
		com.bumptech.glide.Glide.with(context).load(friend.getHeadPicFullUrl()).apply(requestOptions).into(viewHolder.photoView);
		
		// The click listener is reassigned on every bind, so a recycled row reports the friend at
		// its current position. Other package names get no listener here.
		if (context.getApplicationInfo().packageName.equals("com.yf.smart.lenovogo")){
			viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The listener field is read at tap time, so calling setListener after rows
					// are bound still takes effect.
					if(listener != null){
						listener.onFriendSelected(friend);
					}
				}
			});
		}

		return view;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class FriendSearchViewHolder{
		private ImageView photoView;
		private TextView nameView;
		private ImageView selectView;
	}

	public interface FriendSelectListener {
		void onFriendSelected(FriendInfomode friend);
	}
}
