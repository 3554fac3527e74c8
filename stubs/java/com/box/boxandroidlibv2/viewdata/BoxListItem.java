// Stand-in for the Box SDK v2 (box-android-sdk-v2): one row of the picker's list: a folder (type 0), a file (type 1) or a folder still
// being fetched (type 2, its task).
package com.box.boxandroidlibv2.viewdata;

import com.box.boxjavalibv2.dao.BoxItem;

import java.util.concurrent.FutureTask;

public class BoxListItem {
    public static final int TYPE_BOX_FOLDER_ITEM = 0;
    public static final int TYPE_BOX_FILE_ITEM = 1;
    public static final int TYPE_FUTURE_TASK = 2;

    private final BoxItem boxItem;
    private final FutureTask task;
    private final String identifier;

    public BoxListItem(BoxItem boxItem, String identifier) {
        this.boxItem = boxItem;
        this.task = null;
        this.identifier = identifier;
    }

    public BoxListItem(FutureTask task, String identifier) {
        this.boxItem = null;
        this.task = task;
        this.identifier = identifier;
    }

    public BoxItem getBoxItem() {
        return boxItem;
    }

    public FutureTask getTask() {
        return task;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getType() {
        if (task != null) {
            return TYPE_FUTURE_TASK;
        }
        return "folder".equals(boxItem.getType()) ? TYPE_BOX_FOLDER_ITEM : TYPE_BOX_FILE_ITEM;
    }
}
