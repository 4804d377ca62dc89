/*
 * Fragment page that returns its activity as its context and lazily builds one DialogManager per
 * fragment.
 */
package com.dorritro.client.ui.widget.pager;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dorritro.client.ui.widget.dialog.DialogManager;

/**
 * A page of a fragment pager.
 */
public class PagerFragment extends Fragment {

    private DialogManager mDialogManager;

    public Context getContext() {
        return getActivity();
    }

    public DialogManager getDialogManager() {
        if (mDialogManager == null) {
            // Built with the activity present at the first call, and that context is kept
            // afterwards; a call before attach passes null.
            mDialogManager = new DialogManager(getActivity());
        }
        return mDialogManager;
    }
}
