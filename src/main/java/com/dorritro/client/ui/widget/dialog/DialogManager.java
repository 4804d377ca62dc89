/*
 * Builds AlertDialog item lists and keeps the last one built, so each call can close it before
 * opening another.
 */
package com.dorritro.client.ui.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows one dialog at a time; the cancel settings apply to the next dialog shown.
 */
public class DialogManager {

    private final Context mContext;
    private boolean mCancelOnBackKey = true;
    private boolean mCancelOnOutside = true;
    private Dialog mDialog;

    public DialogManager(Context context) {
        mContext = context;
    }

    public void setCanceledOnClickBackKey(boolean cancel) {
        mCancelOnBackKey = cancel;
    }

    public void setCanceledOnClickOutside(boolean cancel) {
        mCancelOnOutside = cancel;
    }

    public void showAndroidCommonPopupDialog(String title, String[] items,
            DialogInterface.OnClickListener listener) {
        // An earlier dialog that is still open is dismissed first; one already closed is simply
        // replaced.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(mContext).setTitle(title).setItems(items, listener).create();
        // The back key cancels only while mCancelOnBackKey is true. Tapping an item still
        // dismisses the dialog, as AlertDialog item lists do.
        mDialog.setCancelable(mCancelOnBackKey);
        mDialog.setCanceledOnTouchOutside(mCancelOnOutside);
        mDialog.show();
    }
}
