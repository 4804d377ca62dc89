/*
 * Supplies the two tab pages to the ViewPager from a list of ready-made views. instantiateItem
 * attaches a page and runs the matching MainActivity setup for it, and destroyItem detaches it.
 * Because each view is its own key, the pager matches pages to views by identity.
 */
package com.dorritro.android.player.ui.main;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Serves the two pre-inflated page views. Each view is returned as its own key, so
 * isViewFromObject compares by identity.
 */
public class MyPagerAdapter extends PagerAdapter {
	
	final MainActivity activity;

	/**
	 * Views indexed by page position. A view stays in this list while detached, so a destroyed
	 * page can be attached again.
	 */
	public List pages;

	public MyPagerAdapter(MainActivity activity, List pages) {
		this.activity = activity;
		this.pages = pages;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) pages.get(position));// destroy page view
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return pages.size();// get pagenumber
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) pages.get(position), 0);// add
																// page'sview@position0
		switch (position) {
		case 0: {
			// Runs each time page 0 is attached, so the setup must cope with running again on a
			// view that is already populated.
			MainActivity.initLocalVideoPage(activity, container);
			break;
		}
		case 1: {
			MainActivity.initOnlineVideoPage(activity, container);
			break;
		}
		default:
			break;
		}

		return pages.get(position);// return page's view
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// Returning null means no pager state is saved, so the tab comes back only through the
		// tab_index pref.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

}
