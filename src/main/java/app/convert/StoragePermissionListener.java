/*
 * Dialog click handler that asks for the image-reading media permission when the app does not hold
 * it yet, using request code 802 against the given activity.
 */
package app.convert;

import android.content.Context;
import android.content.DialogInterface;

import permission.PermissionCompat;
import app.util.AppUtils;

import com.example.faxtest.view.gallery.LocalAlbumDetail;

import java.util.ArrayList;

/**
 * 界面权限申请请求
 */
public final class StoragePermissionListener implements DialogInterface.OnClickListener
{
    public final LocalAlbumDetail activity;

    public final int requestCode;
    public final Context context;

    public StoragePermissionListener(LocalAlbumDetail fragment, Context context)
    {
        this.activity = fragment;
        this.requestCode = 802;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        String permission = "android.permission.READ_MEDIA_IMAGES";
        ArrayList permissionList = new ArrayList();
        // requestCode is fixed to 802 by the constructor, so this check reduces to the permission
        // test.
        if (requestCode == 802 && !AppUtils.isPermissionGranted(context, permission)) {
            permissionList.add(permission);
        }
        // If the permission is already granted, the list stays empty and the click does nothing.
        if (permissionList.size() > 0) {
            String[] permissions = (String[]) permissionList.toArray(new String[permissionList.size()]);
            PermissionCompat.requestPermissions(this.activity, permissions, this.requestCode);
        }
    }

}
