/*
 * Reuses LocalPlaylistAdapter's rows, count and tap handling, but names row n by
 * MediaItemStore.getTitle(n), so the store's order has to match the list's order.
 */
package com.dorritro.android.player.ui.console;

import android.os.Handler;
import android.view.LayoutInflater;

import com.dorritro.android.player.ui.main.MediaItemStore;

import java.util.List;

/**
 * The playlist of the online entries, named by their titles in the store.
 */
public class OnlinePlaylistAdapter extends LocalPlaylistAdapter {
	public OnlinePlaylistAdapter(LayoutInflater inflater, List items, Handler handler) {
		super(inflater, items, handler);
	}

	@Override
	String getName(int position) {
		return MediaItemStore.getTitle(position);
	}
}
