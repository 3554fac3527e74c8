/*
 * Stores the owning ReceiveSubscribeFragment and a ListView, both set at construction, as an
 * AZSearchView words-change listener; the body holds only these.
 */
package app.listeners;

import android.widget.ListView;

import com.example.faxtest.view.AZSearchView;

public final class SearchListener implements AZSearchView.OnWordsChangeListener {
    public final ReceiveSubscribeFragment owner;
    public final ListView listView;

    public SearchListener(ReceiveSubscribeFragment owner, ListView listView) {
        this.owner = owner;
        this.listView = listView;
    }
}
