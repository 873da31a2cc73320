package se.ja1984.twee.Activities.Discover;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import se.ja1984.twee.R;

/**
 * Pages of Discover: the fragments DiscoverFragment.setupFragments made, trending first and then
 * search.
 */
public class DiscoverTabAdapter extends FragmentPagerAdapter {

    private final DiscoverFragment _discoverFragment;

    public DiscoverTabAdapter(FragmentManager fm, DiscoverFragment discoverFragment) {
        super(fm);
        _discoverFragment = discoverFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return DiscoverFragment.fragments.get(position);
    }

    @Override
    public int getCount() {
        return DiscoverFragment.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return _discoverFragment.getString(position == 0 ? R.string.tab_trending : R.string.tab_search);
    }
}
