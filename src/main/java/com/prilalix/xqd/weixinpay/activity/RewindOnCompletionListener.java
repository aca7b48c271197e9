/*
 * Rewinds the beep player to its start after each playback, so the next scan can play it again.
 */
package com.prilalix.xqd.weixinpay.activity;

import android.media.MediaPlayer;

class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener {
	final WeiXinPayCaptureActivity activity;

	RewindOnCompletionListener(WeiXinPayCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		player.seekTo(0);
	}
}
