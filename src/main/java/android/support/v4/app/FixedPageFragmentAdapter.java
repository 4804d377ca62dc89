package android.support.v4.app;

import com.dorritro.client.ui.widget.pager.PagerFragment;

/**
 * A fragment pager adapter whose pages are PagerFragments.
 */
public abstract class FixedPageFragmentAdapter extends FragmentPagerAdapter {

    public FixedPageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public abstract PagerFragment getItem(int position);
}
