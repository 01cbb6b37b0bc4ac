package com.pribevan.MainActivity;

import android.media.MediaPlayer;

/**
 * Releases a one-shot sound's player once it has played.
 */
public final class ReleaseOnCompletion implements MediaPlayer.OnCompletionListener {

	public static final ReleaseOnCompletion INSTANCE = new ReleaseOnCompletion();

	@Override
	public void onCompletion(MediaPlayer player) {
		player.release();
	}
}
