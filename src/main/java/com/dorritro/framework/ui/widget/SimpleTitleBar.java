/*
 * RelativeLayout that places views against its left or right edge, each as wide as its content and
 * at full height.
 */
package com.dorritro.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A title bar with one view on the left and one on the right.
 */
public class SimpleTitleBar extends RelativeLayout {

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftView(View view) {
        add(view, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    public void setRightView(View view) {
        add(view, RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    private void add(View view, int rule) {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        // Adds without removing earlier views, so a second setLeftView puts another view on the
        // same edge over the first.
        addView(view, lp);
    }
}
