/*
 * Runs on the new thread that UiHandler's message 2 starts. It refreshes the menu's counts,
 * reloads its fax list, and starts a FaxListTask when that list is non-empty.
 */
package com.example.faxtest.activity;

public final class RefreshRunnable implements Runnable {
    private final UiHandler handler;

    public RefreshRunnable(UiHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {

        handler.menu.refreshCounts();
        MenuActivity.loadFaxList(handler.menu);

        if (handler.menu.faxList.size() > 0) {
            handler.menu.new FaxListTask().executeOnExecutor(handler.menu.executor, new String[0]);
        }

    }
}
