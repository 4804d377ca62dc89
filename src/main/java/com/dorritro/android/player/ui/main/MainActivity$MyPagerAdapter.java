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
public class MainActivity$MyPagerAdapter extends PagerAdapter {
	
	final MainActivity activity;

	public List pages;

	public MainActivity$MyPagerAdapter(MainActivity activity, List pages) {
		this.activity = activity;
		this.pages = pages;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) pages.get(arg1));// destroy page view
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		return pages.size();// get pagenumber
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView((View) pages.get(arg1), 0);// add
																// page'sview@position0
		switch (arg1) {
		case 0: {
			MainActivity.initLocalVideoPage(activity, arg0);
			break;
		}
		case 1: {
			MainActivity.initOnlineVideoPage(activity, arg0);
			break;
		}
		default:
			break;
		}

		return pages.get(arg1);// return page's view
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		// Returning null means no pager state is saved, so the tab comes back only through the
		// tab_index pref.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

}
