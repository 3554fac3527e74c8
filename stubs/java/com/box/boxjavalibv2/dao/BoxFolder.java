// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): a folder with (a page of) its items.
package com.box.boxjavalibv2.dao;

public class BoxFolder extends BoxItem {
    protected BoxCollection itemCollection;

    public BoxFolder(String id, String name, BoxCollection itemCollection) {
        super(id, "folder", name);
        this.itemCollection = itemCollection;
    }

    public BoxCollection getItemCollection() {
        return itemCollection;
    }
}
