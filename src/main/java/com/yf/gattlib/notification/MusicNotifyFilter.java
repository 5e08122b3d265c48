/*
 * Catches notifications from a fixed set of music-player packages and parses their text with a
 * TextParser. It then sends the track out as a global broadcast and a local one. Events from these
 * packages are not passed on, while events from other packages are returned unchanged.
 */
package com.yf.gattlib.notification;

import android.content.Intent;
import android.text.TextUtils;

import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.util.LogUtils;

import java.util.HashSet;
import java.util.Set;

public class MusicNotifyFilter  implements Filter {
	private static final String TAG = MusicNotifyFilter.class.getSimpleName();
	private TextParser parser = new TextParser();
	private Set<String> musicApps = new HashSet<String>();
	
	public MusicNotifyFilter() {
		musicApps.add("com.oppo.music");
		musicApps.add("com.duomi.android.sony");
		musicApps.add("com.duomi.android");
		
		musicApps.add("cn.kuwo.player");
		musicApps.add("com.spotify.music");
		musicApps.add("com.android.bbkmusic");
		musicApps.add("com.ting.mp3.android");
		musicApps.add("com.ting.mp3.oemc.android");
		musicApps.add("com.baidu.music.pad");
		musicApps.add("com.kugou.android");
		musicApps.add("com.weloopx.music");
		musicApps.add("com.netease.cloudmusic");
	}
	// ----------------------------------------------------------------------
	@Override
	public FilterEvent filter(FilterEvent event) {
		FilterEvent destEvent = event;
		// event.notification is read without a null check, so this filter needs an event that
		// carries a notification.
		String pkg = event.notification.getPackageName();
		if(musicApps.contains(pkg)) {
			FilterEvent parseEvent = parser.filter(event);
			if(parseEvent != null && parseEvent.info != null) {
				LogUtils.logDefault(TAG + " filter data = " + parseEvent.info.title);
			}
			if(!FilterEvent.isNull(parseEvent)) {
				Intent intent = new Intent("com.yf.gattlib.oppo.music.metachanged");
				String title = parseEvent.info.title;
				String content = parseEvent.info.content;
				// Content is split by line: "A\nB" gives album "A" and artist "B". A single line
				// "B" gives artist "B" and an empty album, so the album extra is left out.
				String []strArray = content.split("\n");
				String art = "";
				String album = "";
				if(strArray.length >= 2) {
					art = strArray[1];
					album = strArray[0];
				} else {
					art = strArray[0];
				}
				intent.putExtra("artist", art);
				if(!TextUtils.isEmpty(album)) {
					intent.putExtra("album", album);
				}
				intent.putExtra("track", title);
				intent.putExtra("origninal package", parseEvent.notification.getPackageName());
				IntentBroadcaster.getInstance().sendBroadcast(intent);
				broadcastMusicInfo(title, album, art);
			} // end if
			
			// Every music-app event becomes EMPTY here, even when parsing failed and nothing was
			// broadcast.
			destEvent = FilterEvent.EMPTY;
		} // end if
		
		return destEvent;
	}
	
	/**
	 * Sent through sendLocalBroadcast, unlike the earlier intent, and it always carries ALBUM,
	 * even when the album is empty.
	 */
	private void broadcastMusicInfo(String title, String album, String artist) {
		Intent musicIntent = new Intent("com.yf.music.info");
		musicIntent.putExtra("STATE", 3);
		musicIntent.putExtra("TITLE", title);
		musicIntent.putExtra("ALBUM", album);
		musicIntent.putExtra("ARTIST", artist);
		IntentBroadcaster.getInstance().sendLocalBroadcast(musicIntent);
	}
}
