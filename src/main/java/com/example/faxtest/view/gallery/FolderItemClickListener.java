/*
 * Handles a click on one album row: it keeps the adapter and the row position fixed at bind time,
 * and on click passes that position to the adapter's current listener, if one is set.
 */
package com.example.faxtest.view.gallery;

import android.view.View;

public final class FolderItemClickListener implements View.OnClickListener {
    public final FolderAdapter adapter;
    public final int position;

    @Override
    public void onClick(View view) {
        FolderAdapter.FolderSelectListener listener = adapter.listener ;
        if(listener!= null){
            listener.onFolderSelected(position);
        }
    }

    public FolderItemClickListener(FolderAdapter folderAdapter, int itemPosition) {
        adapter = folderAdapter ;
        position = itemPosition;
    }

}
