/*
 * Biometric prompt callback that, after a successful check, runs the folder action selected by an
 * integer code on the row at position in FolderActivity.dataList. Pressing the prompt's negative
 * button falls back to FolderActivity.authenticateWithPasscode with the same position, text and
 * action. Other errors and rejected attempts only show a short toast. Codes 0 and 4 read the row's
 * map here, and the remaining codes call FolderActivity methods.
 */
package com.example.faxtest.fragment;

import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.example.faxtest.Activity_Detail;
import com.example.faxtest.receiveFax.ReceiveFaxPreviewActivity;

import app.common.IntentFactory;

import java.io.Serializable;
import java.util.Map;

public final class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
    public final FolderActivity folderActivity;
    public final int position;
    public final String text;
    /**
     * Known codes are 0 open, 1 log, 2 edit name, 3 resend report, 4 delivery time, -1 resubmit
     * and -2 cancel send. Any other value does nothing on success.
     */
    public final int action;

    public BiometricCallback(FolderActivity folderActivity, int position, String text, int action) {
        this.folderActivity = folderActivity;
        this.position = position;
        this.text = text;
        this.action = action;
    }

    @Override
    public final void onAuthenticationError(final int errorCode, @NonNull CharSequence errString) {
        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
            // negative button of the prompt was clicked
            folderActivity.authenticateWithPasscode(this.position, this.text, this.action);
        }else {
            Toast.makeText(folderActivity, "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onAuthenticationFailed() {
        // Only a toast is shown. Nothing here closes the prompt or counts attempts.
        Toast.makeText(folderActivity, "Authentication failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        switch (action) {
            case 0: {
                // path and status are read with toString, so a missing key throws
                // NullPointerException. Numeric fields are parsed from their string form, so a
                // missing key becomes "null" and throws NumberFormatException. None of these is
                // caught here.
                Map item = folderActivity.dataList.get(position);
                String uri = item.get("path").toString();
                String status = item.get("status").toString();
                int isencode = Integer.parseInt(item.get("isEncode")+"");
                int type = 0;
                // An unparseable status such as "abc" leaves type at 0, so the row opens as a
                // received fax.
                try {
                    type = Integer.parseInt(status);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Type 0 opens ReceiveFaxPreviewActivity with the fields as separate extras, and
                // any other type opens Activity_Detail with the whole map. Both use request code
                // 606, so FolderActivity's result handling sees one code for either screen.
                if (type == 0) {
                    int pages = Integer.parseInt(item.get("pages")+"");
                    int fuuid = Integer.parseInt(item.get("uuid")+"");
                    int mFaxId = Integer.parseInt(item.get("faxid")+"");
                    String path = item.get("thumbnail") + "";
                    String faxNumber = item.get("phone") + "";
                    String date = item.get("date") + "";

                    Intent intent = new Intent();
                    intent.putExtra("date", date);
                    intent.putExtra("path", uri);
                    intent.putExtra("pages", pages);
                    intent.putExtra("uuid", fuuid);
                    intent.putExtra("faxid", mFaxId);
                    intent.putExtra("thumbnail", path);
                    intent.putExtra("fromNumber", faxNumber);
                    intent.putExtra("isEncode",isencode);
                    intent.setClass(folderActivity, ReceiveFaxPreviewActivity.class);
                    folderActivity.startActivityForResult(intent, 606);
                } else {
                    Boolean addcover;
                    String hasCover = item.get("hasCover").toString();
                    // Only the exact string "1" counts as having a cover.
                    if (hasCover.equals("1")) {
                        addcover = true;
                    } else {
                        addcover = false;
                    }
                    // Shared application state is set before the editor opens: the last path, a
                    // cleared uri, both flags set to true, and count taken from the row's uuid.
                    folderActivity.myApplication.lastPath = uri;
                    folderActivity.myApplication.uri = null;
                    folderActivity.myApplication.hasChanged = true;
                    folderActivity.myApplication.isPaused = true;
                    folderActivity.myApplication.count = IntentFactory.getLongValue(item, "uuid");
                    Intent intent = new Intent();
                    intent.putExtra("dataType", type);
                    // The cast requires the row map to be Serializable, otherwise it throws
                    // ClassCastException.
                    intent.putExtra("faxData", (Serializable) item);
                    intent.putExtra("isEdit", true);
                    intent.setClass(folderActivity, Activity_Detail.class);
                    folderActivity.startActivityForResult(intent, 606);
                }
                break;
            }
            case 2: {
                folderActivity.editName();
                break;
            }
            case -2: {
                FolderActivity.cancelSend(folderActivity, position);
                break;
            }
            case 3: {
                FolderActivity.resendDeliveryReport(folderActivity, position);
                break;
            }
            case 1: {
                folderActivity.showLog();
                break;
            }
            case -1: {
                FolderActivity.resubmit(folderActivity, position);
                break;
            }
            case 4: {
                Map item = folderActivity.dataList.get(position);
                long uuid = Long.parseLong(item.get("uuid").toString());
                String status = item.get("status") + "";
                String faxid = item.get("faxid") + "";
                int type = Integer.parseInt(status);
                // A deliveredAt of 0 or less means no delivery time is stored yet, so
                // DeliveryTimeTask fetches it on FolderActivity's executor. A positive value is
                // shown directly.
                long deliver = Long.parseLong(item.get("deliveredAt") + "");
                if (deliver <= 0) {
                    folderActivity.executor.execute(new DeliveryTimeTask(this, faxid, item, uuid));
                }else if(deliver > 0){
                    FolderActivity.showDeliveryTime(folderActivity, item);
                }
                break;
            }
        }
    }
}
