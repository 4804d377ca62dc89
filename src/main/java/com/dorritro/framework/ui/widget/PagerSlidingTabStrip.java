/*
 * setViewPager builds one equal-width TextView per adapter page inside a horizontally scrolling
 * LinearLayout. It also takes over the pager's single page-change listener: a selection recolors
 * the tabs, and then every event goes to the delegate. Clicking a tab sets the pager's current
 * item, which comes back as a selection event.
 */
package com.dorritro.framework.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, that follows the pager and moves it when a tab is
 * clicked. The pager's page changes are handed on to the listener set here. The typeface and tab
 * background apply to the tabs setViewPager builds.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabs;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;
    private Typeface mTypeface;
    private int mTypefaceStyle = Typeface.NORMAL;
    private int mTabBackground;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the tab row stretch to the strip's width when the tabs are narrower than it.
        setFillViewport(true);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Replaces any listener already on the pager. Other listeners must go through
        // setOnPageChangeListener, since setting one on the pager directly would cut the strip
        // off.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (mDelegate != null) {
                    mDelegate.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The tabs are recolored before the delegate hears of the change.
                select(position);
                if (mDelegate != null) {
                    mDelegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) {
                    mDelegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Rebuilt from the adapter's count at this call. The pager needs its adapter by now, and
        // later adapter changes need another setViewPager.
        mTabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(mTypeface, mTypefaceStyle);
            // Zero means no background resource.
            if (mTabBackground != 0) {
                tab.setBackgroundResource(mTabBackground);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share.
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Read at each event, so it can be set before or after setViewPager.
        mDelegate = listener;
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
    }

    public void setTabBackground(int resId) {
        mTabBackground = resId;
    }

    private void select(int position) {
        // The tab at position gets the first color and all others the second. A position outside
        // the tabs leaves every tab in the second.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == position ? 0xff10bcc9 : 0xff666666);
        }
    }
}
