// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): a file or folder ("type" is "file" or "folder").
package com.box.boxjavalibv2.dao;

public class BoxItem {
    protected String id;
    protected String type;
    protected String name;

    public BoxItem(String id, String type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
