/*
 * Handles a long press on a document row by starting or changing multi-select in the document
 * activity reached through the adapter's clickListener field. The pressed record is found by the
 * position tagged on the row, then either becomes the only selected record or is toggled in the
 * existing selection. Afterwards the action buttons are set from the whole selection and an
 * expanded search view is collapsed. The press is consumed even when clickListener is null.
 */
package com.example.faxtest.document;

import android.view.View;

import app.model.ImageRecord;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final DocumentAdapter adapter;
    public final DocumentAdapter.DocumentViewHolder holder;

    public ItemLongClickListener(DocumentAdapter adapter, DocumentAdapter.DocumentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;

    }

    @Override
    public final boolean onLongClick(View v) {
        if (adapter.clickListener != null) {
            int position = (int) holder.parentLayout.getTag();

            DocumentActivity.ItemLongClickCallback listen = (DocumentActivity.ItemLongClickCallback) adapter.clickListener;

            int allSize = 0;
            ImageRecord item_v = null;



            // Search results are used only when a search is active and has results; otherwise the
            // position indexes allDocs and the full count is folderCount + documentCount.
            if (listen.activity.searchActive && listen.activity.searchResults.size() > 0) {

                item_v = listen.activity.searchResults.get(position);
                allSize = listen.activity.searchResults.size();

            } else {
                item_v = listen.activity.allDocs.get(position);
                allSize = listen.activity.folderCount + listen.activity.documentCount;

            }


            // A record whose width is 0 is treated as a folder by the checks below.
            int breed = item_v.width;
            boolean isFolder = false;



            // selectionMode -1 starts a fresh selection: it is reset to this record, select mode
            // is switched on and the list is redrawn; a list holding one record is then fully
            // selected at once.
            if (listen.activity.adapter.selectionMode == -1) {

                listen.activity.selectedDocs.clear();
                listen.activity.selectedDocs.add(item_v);

                listen.activity.selectMode = true;
                listen.activity.setSelectMode(true);
                listen.activity.adapter.selectionMode = 0;
                listen.activity.adapter.setSelectedItems(listen.activity.selectedDocs);
                listen.activity.adapter.notifyDataSetChanged();
                if (listen.activity.selectedDocs.size()>=allSize) {
                    listen.activity.selectAllBox.setChecked(true);
                    listen.activity.allSelected = true;
                }
                if(breed==0) {
                    isFolder = true;
                }
            } else {

                // Later presses toggle the record; selectionMode becomes 1 only when the selection
                // reaches allSize, and removing any record clears the select-all box.
                listen.activity.adapter.selectionMode = 0 ;

                if (!listen.activity.selectedDocs.contains(item_v)) {
                    listen.activity.selectedDocs.add(item_v);

                    if (listen.activity.selectedDocs.size() >= allSize) {

                        listen.activity.allSelected = true;
                        listen.activity.selectAllBox.setChecked(true);

                        listen.activity.adapter.selectionMode = 1 ;

                    }
                    if(breed==0) {
                        isFolder = true;
                    }
                } else {

                    listen.activity.selectedDocs.remove(item_v);
                    listen.activity.allSelected = false;
                    listen.activity.selectAllBox.setChecked(false);

                    listen.activity.adapter.selectionMode = 0 ;


                }

                listen.activity.adapter.setSelectedItems(listen.activity.selectedDocs);
                listen.activity.adapter.notifyDataSetChanged();
            }

            // The whole selection is scanned, so a folder picked on an earlier press still blocks
            // move and merge.
            if (!isFolder) {
                for (ImageRecord item : listen.activity.selectedDocs) {
                    if(item.width==0) {
                        isFolder=true;
                        break;
                    }
                }
            }


            // Without folders, two or more records enable move and merge, one enables move only,
            // and none disables both.
            if (!isFolder){

                listen.activity.setMoveEnabled(true);

                if (listen.activity.selectedDocs.size()>1){
                    listen.activity.setMergeEnabled(true);

                }else {
                    listen.activity.setMergeEnabled(false);
                    if (listen.activity.selectedDocs.size()<=0){
                        listen.activity.setMoveEnabled(false);
                    }

                }

            }else {
                listen.activity.setMergeEnabled(false);
                listen.activity.setMoveEnabled(false);

            }


            // Delete and share depend only on the selection being non-empty, folders included.
            if (listen.activity.selectedDocs.size()<=0){
                listen.activity.setDeleteShareEnabled(false);

            }else {
                listen.activity.setDeleteShareEnabled(true);

            }


            if (listen.activity.searchItem.isActionViewExpanded()) {
                listen.activity.searchItem.collapseActionView();
            }


        }


        return true;


    }
}
