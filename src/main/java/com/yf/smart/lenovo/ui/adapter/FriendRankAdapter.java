/*
 * List adapter for a ranked list of friends. Each row shows a 1-based rank, a nickname, a step
 * value in a font loaded from assets, and an avatar loaded by Glide. Rows are recycled through a
 * view holder that is set up once per inflated view.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.gattlib.http.afinal.FinalBitmap;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.FriendInfomode;
import com.yf.smart.lenovo.ui.TypefaceCache;

import java.util.ArrayList;

public class FriendRankAdapter extends BaseAdapter{
	private String logTag = "FriendRankAdapter";


	private Context context;
	private ArrayList<FriendInfomode> friends;
	private String[] rankLabels = {"1.","2.","3."};
	private FinalBitmap bitmapLoader;
	private Bitmap defaultHead;
	private Typeface typeface;

	public FriendRankAdapter(Context context, ArrayList<FriendInfomode> friends){
		this.context = context;
		this.friends = friends;
		this.bitmapLoader = FinalBitmap.create(context);
		this.defaultHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_default_icon);
		// TypefaceCache returns the same Typeface for this path across adapters instead of
		// decoding the font again.
		typeface = TypefaceCache.loadTypeface(context, "fonts/diy.otf");
	}

	@Override
	public int getCount()
	{
		// A null list is treated as empty.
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view;
		FriendRankViewHolder viewHolder;
		// Only called for positions below getCount(), so friends is non-null here.
		final FriendInfomode friend = friends.get(position);

		if (convertView == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.friend_ranking_item, null);
			viewHolder = new FriendRankViewHolder();
			viewHolder.photoView = (ImageView) view.findViewById(R.id.fri_iv_photo);
			viewHolder.nameView = (TextView) view.findViewById(R.id.fri_name);
			viewHolder.rankView = (TextView) view.findViewById(R.id.friend_rank_number);
			viewHolder.valueView = (TextView) view.findViewById(R.id.fri_value);
			// Set once per inflated row; recycled rows keep the typeface.
			viewHolder.valueView.setTypeface(typeface);
			view.setTag(viewHolder);
		}
		else
		{
			view = convertView;
			viewHolder = (FriendRankViewHolder) view.getTag();
		}
		viewHolder.nameView.setText(friend.getNickname());
		viewHolder.rankView.setBackgroundResource(R.drawable.friendrank_round_shape);
		// Rank is the list position plus one, so position 0 shows 1, and the ranking depends only
		// on the order of friends.
		viewHolder.rankView.setText(String.valueOf(position + 1));
		viewHolder.valueView.setText(friend.getStep());


		com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
		// The default head icon shows while the avatar loads and when loading fails.
		requestOptions.placeholder(R.drawable.head_default_icon).error(R.drawable.head_default_icon);
		// Glide replaces any earlier request on this ImageView, so a recycled row does not end up
		// with the previous friend's avatar.
		com.bumptech.glide.Glide.with(context).load(friend.getHeadPicFullUrl()).apply(requestOptions).into(viewHolder.photoView);
		return view;
	}

	private static class FriendRankViewHolder{
		TextView rankView;
		TextView valueView;
		TextView nameView;
		ImageView photoView;
	}
}
