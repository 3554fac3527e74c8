/*
 * Keeps a reference to SendFaxActivity as DocumentPageAdapter's ActionListener; the shown class
 * holds nothing but that reference.
 */
package app.base;

import com.example.faxtest.activity.SendFaxActivity;

import app.adapter.DocumentPageAdapter;

public final class SendFaxResultListener implements DocumentPageAdapter.ActionListener {
    public final SendFaxActivity activity;

    public SendFaxResultListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }
}
