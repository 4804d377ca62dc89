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

    private View mLeftView;
    private View mRightView;

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftView(View view) {
        mLeftView = replace(mLeftView, view, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    public void setRightView(View view) {
        mRightView = replace(mRightView, view, RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    private View replace(View old, View view, int rule) {
        if (old != null) {
            removeView(old);
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        addView(view, lp);
        return view;
    }
}
