/*
 * Helpers for the two local-video pages: bindEditConsole writes a page's inherited console fields,
 * while rename and delete each open an AlertDialog whose OK button acts on disk and then calls
 * back to the page. Nothing happens on Cancel, and callbacks are not run.
 */
package com.dorritro.client.ui.localvideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorritro.android.player.R;
import com.dorritro.core.CoreManager;
import com.dorritro.core.localVideo.ILocalVideoCore;
import com.dorritro.framework.mediaEngine.VideoInfo;

import java.io.File;
import java.util.List;

/**
 * The edit console and the rename and delete dialogs the two local-video pages share. Files are
 * changed on disk first, then in the core.
 */
final class LocalFileEditor {

    /**
     * Called only after the file on disk has been renamed successfully.
     */
    interface Renamed {
        void onRenamed(File from, File to);
    }

    /**
     * All three console buttons share one listener, which tells them apart by comparing the
     * clicked view with these fields.
     */
    static void bindEditConsole(LocalVideoBaseFragment page, View root, View.OnClickListener listener) {
        page.mEditLayout = (ViewGroup) root.findViewById(R.id.edit_layout);
        page.mAllSeleteLayout = (ViewGroup) root.findViewById(R.id.allselete_layout);
        page.mDeleteLayout = (ViewGroup) root.findViewById(R.id.delete_layout);
        page.mRenameLayout = (ViewGroup) root.findViewById(R.id.edit_rename_layout);
        page.mDeleteText = (TextView) root.findViewById(R.id.delete_text);
        page.mRenameText = (TextView) root.findViewById(R.id.edit_rename_text);
        page.mAllSeleteLayout.setOnClickListener(listener);
        page.mDeleteLayout.setOnClickListener(listener);
        page.mRenameLayout.setOnClickListener(listener);
    }

    /**
     * Asks for a new name of the file or folder "from" and renames it within its folder. A blank
     * name or one already taken fails with a toast.
     */
    static void rename(final LocalVideoBaseFragment page, final File from, final Renamed renamed) {
        // Prefilled with the current name, so the user edits rather than retypes it.
        final EditText edit = new EditText(page.getContext());
        edit.setSingleLine(true);
        edit.setText(from.getName());
        new AlertDialog.Builder(page.getActivity()).setTitle(R.string.dialog_file_rename_title)
                .setView(edit)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is hidden first, so it closes on failure as well as
                        // success.
                        page.hideIM();
                        // Surrounding spaces are dropped, so "a.mp4 " becomes "a.mp4".
                        String name = edit.getText().toString().trim();
                        File to = new File(from.getParentFile(), name);
                        // Checks run in order: a blank name, then an existing target, and only
                        // then renameTo, whose false result also ends in the failure toast without
                        // calling back.
                        if (name.length() == 0 || to.exists() || !from.renameTo(to)) {
                            Toast.makeText(page.getContext(), R.string.dialog_rename_fail,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        renamed.onRenamed(from, to);
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    /**
     * Asks, then deletes the videos' files and their rows.
     */
    static void delete(final LocalVideoBaseFragment page, final List<VideoInfo> videos,
            final Runnable deleted) {
        // The message is the notice text, a blank line, then one numbered name per line, such as
        // "1.a.mp4" and "2.b.mp4".
        StringBuilder msg = new StringBuilder(page.getString(R.string.dialog_delete_notify)).append("\n\n");
        for (int i = 0; i < videos.size(); i++) {
            msg.append(i + 1).append('.').append(videos.get(i).getName()).append('\n');
        }
        new AlertDialog.Builder(page.getActivity()).setTitle(R.string.dialog_delete_title)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (VideoInfo info : videos) {
                            // The result of each file delete is not checked; deleteVideoInfo
                            // afterwards receives the whole list either way.
                            new File(info.getPath(), info.getName()).delete();
                        }
                        CoreManager.getCore(ILocalVideoCore.class).deleteVideoInfo(videos);
                        // Runs after the core update, so a page reloading here sees the rows
                        // already removed.
                        deleted.run();
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
    }
}
