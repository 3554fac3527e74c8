/*
 * Dialog button handler that passes the codes parsed from the stored fax number to
 * purchaseController.onFileReady with true, then calls onError with the selected plan's SKU.
 */
package app.listeners;

import android.content.DialogInterface;

public final class KeepPreviousClickListener implements DialogInterface.OnClickListener {
    public final ReceiveSubscribeFragment fragment;

    public KeepPreviousClickListener(ReceiveSubscribeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.purchaseController.onFileReady(fragment.savedCountryCode, fragment.savedAreaCode, true);
        fragment.purchaseController.onError(fragment.receiveSkus.get(fragment.selectedPlan));
    }
}
