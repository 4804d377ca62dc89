/*
 * Reacts to the pager settling on a page. It animates the tab cursor from the tab being left to
 * the new one, records the new tab in activity.currentTab, sets the title, and shows or hides the
 * shared edit bar according to that tab's own edit mode. Each tab keeps its own checked count,
 * which decides how the delete and rename controls look, so one tab's selection never styles the
 * other's bar. Only pages 0 and 1 are handled; any other position leaves everything unchanged,
 * including currentTab.
 */
package com.dorritro.android.player.ui.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dorritro.android.player.pro.R;

/**
 * Moves the tab cursor and swaps the title and edit bar when the user pages between tabs. Delete
 * and rename controls are shared by both tabs, so their enabled look is recomputed from the newly
 * selected tab's checked count.
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	
	/**
	 * Owner of all the state read and written here: tab index, cursor geometry, edit flags,
	 * checked counts and the edit bar views.
	 */
	final MainActivity activity;

    public MyOnPageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Animation animation = null;
        // The distance between tab cursor positions is half the screen width. With a 1080px screen
        // and a 200px cursor, the offset is 170 and this gives 170*2+200 = 540.
        int tabDistance = activity.cursorOffset * 2 + activity.cursorWidth;// localvideo ->
                                                                      // onlineurl
        int twoTabDistance = tabDistance * 2;// localvideo -> other

        switch (position) {
            case 0: {
            // At this point currentTab still holds the tab being left, so the start point of the
            // animation must be chosen before currentTab is updated.
            if (activity.currentTab == 1) {
                // Slides the cursor left from tab 1's slot at tabDistance back to 0. No animation
                // is made when currentTab is already 0.
                animation = new TranslateAnimation(tabDistance, 0, 0, 0);
            } else if (activity.currentTab == 2) {
                animation = new TranslateAnimation(twoTabDistance, 0, 0, 0);
            }

            activity.currentTab = 0;
            // set localvideoTab,refresh title infos
            if (activity.titleText != null) {
                activity.titleText.setText(R.string.tab_local_video);
            }

            // edit menulayout
            if (activity.localEditMode) {
                if (activity.editLayout != null) {
                    activity.editLayout.setVisibility(View.VISIBLE);

                    // Delete works on any number of checked entries, so it is enabled from one
                    // upward. The text colour 0x5F505050 has alpha 0x5F, which is 95, matching the
                    // dimmed button.
                    if (activity.localCheckedCount > 0) {
                        activity.deleteButton.setAlpha(255);
                        activity.deleteText.setTextColor(0xFF505050);
                    } else {
                        activity.deleteButton.setAlpha(95);
                        activity.deleteText.setTextColor(0x5F505050);
                    }
                    // Rename works on a single entry, so it is enabled only when exactly one entry
                    // is checked.
                    if (activity.localCheckedCount == 1) {
                        activity.renameButton.setAlpha(255);
                        activity.renameText.setTextColor(0xFF505050);
                    } else {
                        activity.renameButton.setAlpha(95);
                        activity.renameText.setTextColor(0x5F505050);
                    }
                }
            } else {
                if (activity.editLayout != null) {
                    activity.editLayout.setVisibility(View.GONE);
                }
            }
            break;
        }
        case 1: {
            if (activity.currentTab == 0) {
                animation = new TranslateAnimation(0, tabDistance, 0, 0);
            } else if (activity.currentTab == 2) {
                // Coming from tab 2, the cursor moves left by one step, from twoTabDistance to
                // tabDistance.
                animation = new TranslateAnimation(twoTabDistance, tabDistance, 0, 0);
            }
            activity.currentTab = 1;

            // set onlinevideoTab
            if (activity.titleText != null) {
                activity.titleText.setText(R.string.tab_online_video);
            }

            // online menulayout
            if (activity.onlineEditMode) {
                if (activity.editLayout != null) {
                    activity.editLayout.setVisibility(View.VISIBLE);

                    if (activity.onlineCheckedCount > 0) {
                        activity.deleteButton.setAlpha(255);
                        activity.deleteText.setTextColor(0xFF505050);
                    } else {
                        activity.deleteButton.setAlpha(95);
                        activity.deleteText.setTextColor(0x5F505050);
                    }
                    if (activity.onlineCheckedCount == 1) {
                        activity.renameButton.setAlpha(255);
                        activity.renameText.setTextColor(0xFF505050);
                    } else {
                        activity.renameButton.setAlpha(95);
                        activity.renameText.setTextColor(0x5F505050);
                    }
                }
            } else {
                if (activity.editLayout != null) {
                    activity.editLayout.setVisibility(View.GONE);
                }
            }
            break;
        }
        default:
            break;
        }

        if (animation != null) {
            if (activity.cursorView != null) {
                // Fill-after keeps the cursor at the animation's end point instead of snapping
                // back.
                animation.setFillAfter(true);
                // The slide lasts 300 ms.
                animation.setDuration(300);
                activity.cursorView.startAnimation(animation);
            }
        }
    }
}
