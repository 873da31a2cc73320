// Stand-in for MaterialViewPager (com.github.florent37.materialviewpager), which no registry serves.
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;

import se.ja1984.twee.R;

/**
 * A header image above a tab strip and the ViewPager whose pages the tabs name. The header and
 * the strip carry the ids the screens look them up by (materialviewpager_imageHeader,
 * materialviewpager_pagerTitleStrip); the header moves up as a registered scroll view scrolls
 * (MaterialViewPagerHelper).
 */
public class MaterialViewPager extends FrameLayout {

    private static final int HEADER_HEIGHT_DP = 200;

    private final ImageView header;
    private final PagerSlidingTabStrip pagerTitleStrip;
    private final ViewPager viewPager;

    public MaterialViewPager(Context context) {
        this(context, null);
    }

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        header = new ImageView(context);
        header.setId(R.id.materialviewpager_imageHeader);
        header.setScaleType(ImageView.ScaleType.CENTER_CROP);
        column.addView(header, LayoutParams.MATCH_PARENT, dp(HEADER_HEIGHT_DP));

        pagerTitleStrip = new PagerSlidingTabStrip(context);
        pagerTitleStrip.setId(R.id.materialviewpager_pagerTitleStrip);
        column.addView(pagerTitleStrip, LayoutParams.MATCH_PARENT, dp(48));

        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        column.addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        addView(column, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public PagerSlidingTabStrip getPagerTitleStrip() {
        return pagerTitleStrip;
    }

    /** Moves the header and tabs up with the scroll of a page's content, up to the header's height. */
    void onPageScrolled(int scrollY) {
        float offset = -Math.min(Math.max(scrollY, 0), dp(HEADER_HEIGHT_DP));
        getChildAt(0).setTranslationY(offset);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
