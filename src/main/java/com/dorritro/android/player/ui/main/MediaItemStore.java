/*
 * Keeps the online entries in a static list mirrored to the "items" key of the "online_videos"
 * preferences, as a JSON array of objects with name, path, type and an optional Base64 PNG icon.
 * load must run first, because it sets the preferences and the category names that the other
 * methods read. Each change method edits the list and then rewrites the whole array through save.
 * A delete shifts every later index down by one.
 */
package com.dorritro.android.player.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dorritro.android.player.data.model.OnlineVideoItem;
import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The online addresses, kept in order in shared preferences (a JSON list), so they outlive the
 * app. Entries are named by their index.
 */
public class MediaItemStore {
	static String TAG = "<MediaItemStore>";
	/**
	 * Shared by every screen for the life of the process. load clears it before refilling, so
	 * calling load twice adds no duplicates.
	 */
	private static final List<OnlineVideoItem> items = new ArrayList<OnlineVideoItem>();
	private static SharedPreferences prefs;
	private static String[] categories;

	public static void load(Context context) {
		prefs = context.getSharedPreferences("online_videos", Context.MODE_PRIVATE);
		// Category names indexed by media type, so a stored type must lie inside this array for
		// getCategory to work.
		categories = context.getResources().getStringArray(R.array.add_website_class_spinner);
		items.clear();
		try {
			JSONArray array = new JSONArray(prefs.getString("items", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.getJSONObject(i);
				OnlineVideoItem item = new OnlineVideoItem(i);
				item.setName(entry.getString("name"));
				item.setPath(entry.getString("path"));
				item.setMediaType(entry.getInt("type"));
				byte[] icon = Base64.decode(entry.optString("icon"), Base64.DEFAULT);
				item.icon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
				items.add(item);
			}
		} catch (JSONException e) {
			Logger.error(TAG, "load failed: " + e);
		}
	}

	private static void save() {
		JSONArray array = new JSONArray();
		try {
			for (OnlineVideoItem item : items) {
				JSONObject entry = new JSONObject();
				entry.put("name", item.getName());
				entry.put("path", item.getPath());
				entry.put("type", item.getMediaType());
				if (item.icon != null) {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					item.icon.compress(Bitmap.CompressFormat.PNG, 100, png);
					// NO_WRAP keeps the Base64 text on a single line inside the JSON string.
					entry.put("icon", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
				}
				array.put(entry);
			}
		} catch (JSONException e) {
			Logger.error(TAG, "save failed: " + e);
		}
		// commit writes synchronously, so the stored list is already updated when add, update or
		// delete returns.
		prefs.edit().putString("items", array.toString()).commit();
	}

	public static int getLastIndex() {
		// Returns -1 when the list is empty.
		return items.size() - 1;
	}

	public static String getTitle(int index) {
		return items.get(index).getName();
	}

	public static String getUrl(int index) {
		return items.get(index).getPath();
	}

	public static String getCategory(int index) {
		return categories[items.get(index).getMediaType()];
	}

	public static OnlineVideoItem getById(int id) {
		// getTitle and getUrl throw on a bad index, but an out-of-range id here gives null.
		return (id >= 0 && id < items.size()) ? items.get(id) : null;
	}

	private static int indexOfPath(String path) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPath().equals(path)) {
				return i;
			}
		}
		return -1;
	}

	/** An address may be in the list only once. */
	public static boolean isValidForAdd(OnlineVideoItem item) {
		return indexOfPath(item.getPath()) < 0;
	}

	public static boolean isValidForUpdate(OnlineVideoItem item, String originalPath) {
		// An edit that keeps its own path is accepted even though that path is already listed. A
		// changed path must match no entry: changing A to B fails when B belongs to another entry.
		return item.getPath().equals(originalPath) || indexOfPath(item.getPath()) < 0;
	}

	public static void add(OnlineVideoItem item) {
		items.add(item);
		save();
	}

	public static void update(OnlineVideoItem item, int id) {
		items.set(id, item);
		save();
	}

	public static void delete(int id) {
		items.remove(id);
		save();
	}
}
