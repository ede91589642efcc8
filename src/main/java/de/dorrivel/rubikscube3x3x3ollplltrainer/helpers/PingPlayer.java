/*
 * Plays the bundled ping sound on the Looper of the thread that built the PingPlayer, since that
 * is where its Handler attaches. Each call creates a new MediaPlayer and releases it 500 ms later,
 * which cuts off any longer sound.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;

public class PingPlayer {

	protected Handler handler;
	protected Context context;
	
	public PingPlayer(Context context) {
		this.context = context;
		this.handler = new Handler();
	}
	
	public void playPing() {
		this.handler.post(new Runnable() {
			public void run() {
				final MediaPlayer mediaPlayer = MediaPlayer.create(PingPlayer.this.context, R.raw.ping);
				mediaPlayer.seekTo(0);
		        mediaPlayer.start();
		        
		        PingPlayer.this.handler.postDelayed(new Runnable() {
					public void run() {
						mediaPlayer.release();
					}
				}, 500);
			}
		});
	}
	
}
