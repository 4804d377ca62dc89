/*
 * Adds to ViewPager only the constructor used when the pager is inflated from layout XML.
 */
package com.dorritro.client.ui.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SelectedViewPager extends ViewPager {

    public SelectedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
