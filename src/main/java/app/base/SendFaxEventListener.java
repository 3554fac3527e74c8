/*
 * Keeps a reference to SendFaxActivity as RecipientSearchAdapter's RecipientSelectListener; the
 * shown class holds nothing but that reference.
 */
package app.base;

import com.example.faxtest.activity.SendFaxActivity;

import app.adapter.RecipientSearchAdapter;

public final class SendFaxEventListener implements RecipientSearchAdapter.RecipientSelectListener {
    public final SendFaxActivity activity;

    public SendFaxEventListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }
}
