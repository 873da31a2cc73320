/*
 * Pages the three image tabs titled in TITLES, taking each page from BannerActivity.fragments by
 * position. That static list therefore needs at least as many entries as TITLES.
 */
package se.ja1984.twee.Activities.Image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import se.ja1984.twee.BannerActivity;

public class NewImageTabAdapter  extends FragmentPagerAdapter {


    private final String[] TITLES = { "Banners", "Headers", "Posters"};
    private BannerActivity _activity;


    public NewImageTabAdapter(FragmentManager fm, BannerActivity activity) {
        super(fm);
        _activity = activity;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
       return BannerActivity.fragments.get(position);
    }

    /**
     * Returning POSITION_NONE makes the pager treat every current page as changed when
     * notifyDataSetChanged is called.
     */
    @Override public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }


}
