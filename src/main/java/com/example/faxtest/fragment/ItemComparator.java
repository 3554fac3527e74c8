package com.example.faxtest.fragment;

import java.util.Comparator;

import app.model.DocumentInfo;

/**
 * Orders the trash list newest first by the time each entry was put in the trash (size holds
 * that time for every kind of entry).
 */
public final class ItemComparator implements Comparator<DocumentInfo> {
    @Override
    public int compare(DocumentInfo a, DocumentInfo b) {
        return Long.compare(b.size, a.size);
    }
}
