package com.dorritro.android.player.mediaPlayerEngine;

public interface OnBufferingUpdateListener {
	void onBufferingUpdate2(int code);
}
