/*
 * Keeps a reference to SendFaxActivity as DocumentPageAdapter's PageListener; the shown class
 * holds nothing but that reference.
 */
package app.base;

import com.example.faxtest.activity.SendFaxActivity;

import app.adapter.DocumentPageAdapter;

public final class SendFaxActionListener implements DocumentPageAdapter.PageListener {
    public final SendFaxActivity activity;

    public SendFaxActionListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }
}
