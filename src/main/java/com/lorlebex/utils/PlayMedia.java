/*
 * Plays a short raw-resource sound on a fresh MediaPlayer for each call, using the context given
 * at construction.
 */
package com.lorlebex.utils;

import android.content.Context;
import android.media.MediaPlayer;

/*
 * plays the short sound effects of the screens
 * 
 */
public class PlayMedia {
	
	private Context mContext;
	
	public PlayMedia(Context context){
		mContext = context;
	}
	
	/**
	 * Plays the raw sound once and releases the player when it has finished. A sound that can't be
	 * made is skipped, so the tap goes on without it.
	 */
	public void Play(int resid){
		MediaPlayer mediaPlayer = MediaPlayer.create(mContext, resid);
		if(mediaPlayer == null){
			return;
		}
		// Every call makes its own player and none is kept, so releasing on completion is what
		// frees each one.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}
}
