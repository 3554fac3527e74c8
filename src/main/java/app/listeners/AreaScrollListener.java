/*
 * Scroll listener that moves the AZSearchView's touch index to follow the list. On every scroll
 * callback it takes the first character of the first visible row; scroll-state changes are
 * ignored.
 */
package app.listeners;

import android.widget.AbsListView;

import com.example.faxtest.view.AZSearchView;

/**
 * The receive page's area list scroll listener: keeps the A-Z bar on the initial of the first
 * name the list shows.
 */
public final class AreaScrollListener implements AbsListView.OnScrollListener {
    public final ReceiveSubscribeFragment fragment;
    public final AZSearchView searchBar;

    public AreaScrollListener(ReceiveSubscribeFragment fragment, AZSearchView searchBar) {
        this.fragment = fragment;
        this.searchBar = searchBar;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips the update when the list is empty or the index is past its end, so
        // getItemAtPosition is never called out of range.
        if (firstVisibleItem < totalItemCount) {
            // Each list item must be a non-empty String; its first character, e.g. "B" for
            // "Boston", is passed as the index.
            searchBar.setTouchIndex(((String) view.getItemAtPosition(firstVisibleItem)).substring(0, 1));
        }
    }
}
