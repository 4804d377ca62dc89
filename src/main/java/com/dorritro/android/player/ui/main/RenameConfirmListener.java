/*
 * Applies the rename dialog: the trimmed typed name takes the old file's extension, the file is
 * renamed inside its own folder, and then the list entry and grid are updated. Any refusal shows a
 * failure toast.
 */
package com.dorritro.android.player.ui.main;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.util.Logger;

import java.io.File;

/**
 * Renames the file on disk to the typed name plus its old extension, and the list entry with it.
 */
public class RenameConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final File file;
	final EditText editText;
	final int index;

	public RenameConfirmListener(MainActivity activity, File file, EditText editText, int index) {
		this.activity = activity;
		this.file = file;
		this.editText = editText;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = editText.getText().toString().trim();
		String oldName = file.getName();
		// The extension starts at the last dot of the old name, so "clip.final.mp4" renamed to
		// "trip" becomes "trip.mp4".
		File newFile = new File(file.getParent(), name + oldName.substring(oldName.lastIndexOf(".")));
		// This check comes before the exists test, because an unchanged name points at the
		// existing file and would otherwise be reported as a failure.
		if (newFile.equals(file)) {
			return;
		}
		// An empty name, a name that is already taken, or a failed renameTo leaves both the file
		// and the list untouched.
		if (name.length() > 0 && !newFile.exists() && file.renameTo(newFile)) {
			Logger.info(MainActivity.TAG, "renamed " + file + " to " + newFile);
			((VideoItem) MainActivity.localVideoList.get(index)).setFileName(newFile.getName());
			activity.localAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(activity, R.string.dialog_rename_fail, Toast.LENGTH_LONG).show();
		}
	}
}
