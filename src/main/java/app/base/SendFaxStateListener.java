/*
 * Keeps a reference to SendFaxActivity as DocumentPageAdapter's PageItemSource; the shown class
 * holds nothing but that reference.
 */
package app.base;

import com.example.faxtest.activity.SendFaxActivity;

import app.adapter.DocumentPageAdapter;

public final class SendFaxStateListener implements DocumentPageAdapter.PageItemSource {
    public final SendFaxActivity activity;

    public SendFaxStateListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }
}
