/*
 * Groups two nested helpers for FilePickerActivity and has a private constructor. PickerTask wraps
 * a folder fetch in a FutureTask queued on the picker's executor, and BaseItemListAdapter disables
 * rows of type TYPE_FUTURE_TASK so a loading row cannot be tapped.
 */
package com.pridenix;

import android.app.Activity;
import android.content.Intent;

import com.box.boxandroidlibv2.manager.ThumbnailManager;
import com.box.boxandroidlibv2.viewdata.BoxListItem;

import java.util.concurrent.FutureTask;

/**
 * The Box pickers' helpers: the task a folder fetch runs for, and the list adapter they extend.
 */
public final class ResendClickListener {

    private ResendClickListener() {
    }

    /** Fetches folders for one picker in the background; the outcome comes as a broadcast. */
    public static final class PickerTask {
        public final FilePickerActivity activity;

        public PickerTask(FilePickerActivity activity) {
            this.activity = activity;
        }

        public FutureTask<Intent> fetch(String folderId) {
            // The FutureTask is returned at once, so the caller can put it in a row while the
            // fetch runs.
            FutureTask<Intent> task = new FutureTask<Intent>(new FolderFetchTask(this, folderId));
            // Goes on the picker's shared single-thread executor, so it waits behind any running
            // download.
            activity.executor.execute(task);
            return task;
        }
    }

    /** Rows of folders and files; a row still loading can't be tapped. */
    public static class BaseItemListAdapter extends BoxListAdapter {
        public final ThumbnailManager thumbnailManager;

        public BaseItemListAdapter(Activity activity, ThumbnailManager thumbnailManager, int theme) {
            super(activity, theme);
            this.thumbnailManager = thumbnailManager;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled rows ignore taps, so a row that is still loading cannot be opened.
            return getItem(position).getType() != BoxListItem.TYPE_FUTURE_TASK;
        }
    }
}
