/*
 * Stores each new fax-number text on SendFaxActivity and runs the recipient search again. It then
 * sets the send button from the text, the attached content and the sendLocked flag.
 */
package app.base;

import android.view.View;

import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.view.ClearEditText;

/**
 * Keeps the recipient suggestions, the clear button and the send button in step with the typed
 * fax number.
 */
public final class SearchTextListener implements ClearEditText.OnTextChangeListener {
    public final SendFaxActivity activity;

    public SearchTextListener(SendFaxActivity activity) {
        this.activity = activity;
    }

    /**
     * The send button is enabled only when the text has a non-blank character, hasContent is true
     * or docList is not empty, and sendLocked is false. For example, "  " with two documents still
     * disables it.
     */
    public final void onTextChanged(String text) {
        // inputText keeps the raw text, including surrounding spaces; only the emptiness check
        // below trims it.
        activity.inputText = text;
        activity.searchRecipients();
        if (text == null || text.trim().length() <= 0) {
            this.activity.clearButton.setVisibility(View.GONE);
            this.activity.updateSendButton(false);
        } else {
            this.activity.clearButton.setVisibility(View.VISIBLE);
            if (this.activity.hasContent || this.activity.docList.size() > 0) {
                SendFaxActivity sendFaxActivity = this.activity;
                if (sendFaxActivity.sendLocked) {
                    sendFaxActivity.updateSendButton(false);
                    return;
                } else {
                    // This method only ever sets canSend to true; it never resets it to false.
                    sendFaxActivity.canSend = true;
                    sendFaxActivity.updateSendButton(true);
                    return;
                }
            }
            this.activity.updateSendButton(false);
        }
    }
}
