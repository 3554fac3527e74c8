/*
 * Dialog click handler that opens the system app-details settings page for the activity's own
 * package. The page is started for result with request code 803 so the activity can match the
 * return.
 */
package app.convert;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.example.faxtest.view.gallery.LocalAlbumDetail;

import app.common.IntentFactory;

/**
 * 跳转到应用详情设置界面
 */
public final class AppSettingsListener implements DialogInterface.OnClickListener {

    public final LocalAlbumDetail activity;

    public final int requestCode;

    public AppSettingsListener(LocalAlbumDetail fragment) {
        this.activity = fragment;
        this.requestCode = 803;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = IntentFactory.create(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI naming this app makes the settings screen show this app's details.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, this.requestCode);
    }
}
