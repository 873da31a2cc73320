// Stand-in for MaterialViewPager's helper (com.github.florent37.materialviewpager), which no
// registry serves.
package com.github.florent37.materialviewpager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * Joins a tab's scroll view to the activity's MaterialViewPager: as the page scrolls, the header
 * moves with it. The scroll is passed on to the caller's own callbacks, if any.
 */
public class MaterialViewPagerHelper {

    public static void registerScrollView(final Activity activity, ObservableScrollView scrollView,
                                          final ObservableScrollViewCallbacks callbacks) {
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                MaterialViewPager pager = find(activity.getWindow().getDecorView());
                if (pager != null)
                    pager.onPageScrolled(scrollY);
                if (callbacks != null)
                    callbacks.onScrollChanged(scrollY, firstScroll, dragging);
            }

            @Override
            public void onDownMotionEvent() {
                if (callbacks != null)
                    callbacks.onDownMotionEvent();
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                if (callbacks != null)
                    callbacks.onUpOrCancelMotionEvent(scrollState);
            }
        });
    }

    private static MaterialViewPager find(View view) {
        if (view instanceof MaterialViewPager)
            return (MaterialViewPager) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MaterialViewPager pager = find(group.getChildAt(i));
                if (pager != null)
                    return pager;
            }
        }
        return null;
    }
}
