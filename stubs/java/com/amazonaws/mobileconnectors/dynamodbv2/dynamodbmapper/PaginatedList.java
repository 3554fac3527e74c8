package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AWS DynamoDB object mapper (aws-android-sdk-ddb-mapper, not served): a
 * read-only list of results that fetches further pages from the service only when an element
 * beyond those loaded, or the size, is asked for.
 */
public abstract class PaginatedList<T> extends AbstractList<T> {
    private final List<T> loaded = new ArrayList<T>();
    private boolean allLoaded = false;

    /**
     * Fetches the next page into the list. Returns false when there is none left.
     */
    protected abstract boolean fetchNextPage(List<T> into);

    private void loadNext() {
        if (!allLoaded && !fetchNextPage(loaded)) {
            allLoaded = true;
        }
    }

    @Override
    public T get(int index) {
        while (index >= loaded.size() && !allLoaded) {
            loadNext();
        }
        return loaded.get(index);
    }

    @Override
    public int size() {
        while (!allLoaded) {
            loadNext();
        }
        return loaded.size();
    }
}
