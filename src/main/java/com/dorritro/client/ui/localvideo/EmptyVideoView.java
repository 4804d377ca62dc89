/*
 * Centred text view whose message always comes from a fixed string resource; the list pages switch
 * its visibility from their adapters' counts.
 */
package com.dorritro.client.ui.localvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dorritro.android.player.R;

/**
 * Shown in place of a page's list when there is no video to list.
 */
public class EmptyVideoView extends TextView {

    /**
     * This is the constructor layout inflation calls; gravity and text are set after super, so
     * they replace any given in the XML attributes.
     */
    public EmptyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.info_localvideo_listview_empty);
    }
}
