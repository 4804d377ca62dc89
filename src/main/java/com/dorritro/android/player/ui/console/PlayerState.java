/*
 * Two states shared by the player screen's handler and activity.
 */
package com.dorritro.android.player.ui.console;

/**
 * IDLE while the screen plays its items; EXTING once it has begun to leave, so that a second
 * exit message is not sent.
 */
public enum PlayerState {
	IDLE, EXTING
}
