package se.ja1984.twee.Activities.Discover;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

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

    /**
     * After a rotation the pager shows the fragments the fragment manager restored, not the new
     * ones setupFragments made; they replace those in the list so doSearch reaches the shown tab.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        DiscoverFragment.fragments.set(position, fragment);
        return fragment;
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
