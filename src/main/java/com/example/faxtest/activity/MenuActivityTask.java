/*
 * Keeps a final reference to the MenuActivity it was built with, so code that gets this object as
 * the adapter's callback can reach that screen.
 */
package com.example.faxtest.activity;

import app.adapter.SendingAdapter;

/**
 * The home screen's callback for its fax-card adapter: row clicks (DeleteClickListener) reach
 * the screen's list, adapter and database through activity.
 */
public final class MenuActivityTask implements SendingAdapter.SendingCallback {
    public final MenuActivity activity;

    public MenuActivityTask(MenuActivity activity) {
        this.activity = activity;
    }
}
