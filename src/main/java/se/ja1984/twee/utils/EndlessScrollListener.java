package se.ja1984.twee.utils;

import android.widget.AbsListView;

/**
 * Pages a list: when no more than visibleThreshold items lie below the last visible one,
 * onLoadMore(page, totalItemsCount) asks for the next page. It asks once per item count: the next
 * request comes after the list has grown (or was emptied). An empty list asks for nothing, as the
 * screen loads its first page itself.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private final int visibleThreshold;
    private int currentPage = 1;
    private int requestedAtCount = -1;

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0) {
            currentPage = 1;
            requestedAtCount = -1;
            return;
        }
        if (totalItemCount != requestedAtCount && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            requestedAtCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
