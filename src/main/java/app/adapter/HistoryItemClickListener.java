/*
 * Handles a tap on a history row by marking it selected and returning its values to
 * HistoryActivity's caller. It casts the adapter's listener to HistoryActivity's implementation to
 * reach the activity. It then updates the activity's and adapter's selection and reads the entry
 * from the activity's own items list. Finally it sets result code 600 with a "faxinfo" bundle and
 * closes the activity.
 */
package app.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.faxtest.activity.HistoryActivity;
import com.example.faxtest.activity.HistoryActivity.HistoryItemListenerImpl;

import java.util.Map;

public final class HistoryItemClickListener implements View.OnClickListener {
    public final HistoryAdapter adapter;
    public final HistoryAdapter.HistoryViewHolder holder;
    public final int position;
    public HistoryItemClickListener(HistoryAdapter adapter, HistoryAdapter.HistoryViewHolder viewHolder, int i) {
        this.adapter = adapter;
        this.holder = viewHolder;
        this.position = i;
    }
    @Override
    public void onClick(View v) {
        // Changes the tapped row's marker at once, before the full rebind below.
        holder.addIcon.setImageResource(2131231479);
        HistoryAdapter.HistoryItemListener listener = adapter.listener;
        int pos = position;
        HistoryItemListenerImpl listenerImpl = (HistoryItemListenerImpl) listener;
        HistoryActivity historyActivity = listenerImpl.this$0;
        historyActivity.selectedIndex = pos;
        historyActivity.adapter.selectedPosition = pos;
        // Rebinding every row lets onBindViewHolder reset the marker on the previously selected
        // row.
        historyActivity.adapter.notifyDataSetChanged();
        // The entry must contain "number" and "title"; a missing one makes toString throw a
        // NullPointerException.
        Map item = (Map) historyActivity.items.get(pos);
        String fileName = item.get("number").toString();
        String fileNumber = item.get("title").toString();
        // String concatenation turns an absent recipient into the text "null" instead of throwing.
        String filesize = item.get("recipient") + "";
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("number", fileName);
        bundle.putString("title", fileNumber);
        bundle.putString("recipient", filesize);
        intent.putExtra("faxinfo", bundle);
        // The bundle keys match the map keys, so the receiving screen reads "number", "title" and
        // "recipient" from "faxinfo".
        historyActivity.setResult(600, intent);
        historyActivity.finish();
    }
}
