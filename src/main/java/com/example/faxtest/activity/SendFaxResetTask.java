/*
 * Closes the send screen after a fax job. It dismisses the progress dialog if it is shown, clears
 * the selected files and resets the activity's edit mode, empty view, send button and send state.
 * It then opens the menu activity, sets a result code and finishes.
 */
package com.example.faxtest.activity;

import android.app.Dialog;
import android.content.Intent;

public final class SendFaxResetTask implements Runnable {
    public final SendFaxActivity.SendFaxCallback callback;

    public SendFaxResetTask(SendFaxActivity.SendFaxCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Dialog dialog = callback.activity.progressDialog;
        // Dismissal is wrapped so that a failure there still lets the reset and navigation below
        // run.
        if (dialog != null && dialog.isShowing()) {
            try {
                callback.activity.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        callback.activity.selectedFiles.clear();
        callback.activity.setEditMode(false);
        callback.activity.emptyView.setVisibility(8);
        callback.activity.updateSendButton(false);
        callback.activity.resetSendState();

        Intent intent = new Intent(callback.activity, MenuActivity.class);
        intent.setFlags(67108864);
        callback.activity.startActivity(intent);
        callback.activity.setResult(620);
        callback.activity.finish();
    }
}
