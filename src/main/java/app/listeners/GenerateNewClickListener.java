/*
 * Dialog button handler that passes the fragment's current country and area pick to
 * purchaseController.onFileReady with false, then calls onError with the SKU of the selected plan.
 */
package app.listeners;

import android.content.DialogInterface;

public final class GenerateNewClickListener implements DialogInterface.OnClickListener {
    public final ReceiveSubscribeFragment fragment;

    public GenerateNewClickListener(ReceiveSubscribeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.purchaseController.onFileReady(fragment.countryCode, fragment.areaCode, false);
        fragment.purchaseController.onError(fragment.receiveSkus.get(fragment.selectedPlan));
    }
}
