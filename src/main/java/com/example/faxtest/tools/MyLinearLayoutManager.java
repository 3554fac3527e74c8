/*
 * LinearLayoutManager whose smooth scrolls are run by a SnapScroller rather than the base class's
 * scroller; both constructors pass straight through to LinearLayoutManager.
 */
package com.example.faxtest.tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.SnapScroller;

public class MyLinearLayoutManager extends LinearLayoutManager {
    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Ignores the state argument. Each call builds a new SnapScroller from this manager and the
     * RecyclerView's context, targets the requested adapter position, and hands it to
     * startSmoothScroll.
     */
    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        SnapScroller snapScroller = new SnapScroller(this, recyclerView.getContext());
        snapScroller.setTargetPosition(position);
        startSmoothScroll(snapScroller);
    }
}
