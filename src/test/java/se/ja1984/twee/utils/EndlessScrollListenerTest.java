/*
 * Checks that EndlessScrollListener, with a threshold of 8, calls onLoadMore once when the scroll
 * comes within 8 items of the end, and not again until the total grows. onScroll takes the view
 * (null here), the first visible index, the visible count and the total; pages records each page
 * number asked for.
 */
package se.ja1984.twee.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EndlessScrollListenerTest {

    @Test
    public void asksForTheNextPageNearTheEndOncePerPage() {
        final List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(8) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        };
        listener.onScroll(null, 0, 0, 0);   // empty list: the screen loads page 1 itself
        listener.onScroll(null, 0, 5, 20);  // far from the end
        assertEquals(0, pages.size());
        // 7 + 5 + 8 = 20, exactly the total, so the threshold is just reached.
        listener.onScroll(null, 7, 5, 20);  // 8 items left
        listener.onScroll(null, 9, 5, 20);  // still waiting for that page
        assertEquals(1, pages.size());
        listener.onScroll(null, 10, 5, 30); // page 2 arrived
        assertEquals(1, pages.size());
        // 17 + 5 + 8 = 30, reaching the new end, so page 3 is asked for.
        listener.onScroll(null, 17, 5, 30);
        assertEquals(2, pages.size());
        assertEquals(Integer.valueOf(2), pages.get(0));
        assertEquals(Integer.valueOf(3), pages.get(1));
    }
}
