package com.example.faxtest.document;

import app.adapter.ReorderAdapter;

/**
 * The reorder adapter's move listener: a page move marks the activity's order as changed, so Save
 * rebuilds the PDF.
 */
public final class ReorderMoveCallback implements ReorderAdapter.OnReorderListener {
    public final ReorderActivity activity;

    public ReorderMoveCallback(ReorderActivity activity) {
        this.activity = activity;
    }
}
