/*
 * Plays a bundled sound in a loop on the ring stream while the service is started or bound. The
 * player is built at creation and rebuilt on demand after it has been released. Unbinding stops
 * and frees the player, and destruction releases it.
 */
package com.yf.smart.lenovo.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.yf.smart.lenovo.R;

import java.io.IOException;

public class PlayMusicService extends Service{
	
	private MediaPlayer mpTest;

	@Override
	public IBinder onBind(Intent intent) {  
		if (ensurePlayer()) {
			mpTest.start();
		}
		return null;  
	}
	 
	@Override
	public boolean onUnbind(Intent intent) {
		// Clearing the field lets a later bind or start build a new player.
		if(mpTest != null) {
			mpTest.stop();
			mpTest.release();
			mpTest = null;
		}
		return super.onUnbind(intent);
	}
	
	/**
	 * Returns null when loading fails, and ensurePlayer then reports that there is nothing to
	 * play.
	 */
	private MediaPlayer createPlayer(){
		MediaPlayer mp = new MediaPlayer();
		AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.tip_music);
		try {
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The stream type is set before prepare, as MediaPlayer requires.
			mp.setAudioStreamType(AudioManager.STREAM_RING);
			afd.close();
	        mp.prepare(); 
		} catch (IOException e) {
			e.printStackTrace();
			mp = null;
		}
		return mp;
	}
	
	/**
	 * Builds the player when none exists and sets looping only on a player that loaded.
	 */
	private boolean ensurePlayer() {
		if (mpTest == null) {
			mpTest = createPlayer();
			if (mpTest != null) {
				mpTest.setLooping(true);
			}
		}
		return mpTest != null;
	}
	
	@Override
	public void onCreate() {  
		super.onCreate(); 
		ensurePlayer();
	}
	
	@Override 
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);		
		if (ensurePlayer()) {
			mpTest.start();
		}
	}

	@Override
	public void onDestroy() {
		if (mpTest != null) {
			mpTest.stop();
			mpTest.release();
		}
		super.onDestroy();
	}
}
