// Stand-in for the Box SDK v2 (box-android-sdk-v2): the Box client whose files and folders are parcelable (BoxAndroidFile, BoxAndroidFolder).
package com.box.boxandroidlibv2;

import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.dao.BoxFolder;

public class BoxAndroidClient extends BoxClient {
    @Override
    protected BoxFolder newFolder(String id, String name, BoxCollection collection) {
        return new BoxAndroidFolder(id, name, collection);
    }

    @Override
    protected BoxFile newFile(String id, String name, Double size) {
        return new BoxAndroidFile(id, name, size);
    }
}
