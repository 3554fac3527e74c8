/*
 * Toggles a signature image in EditDocActivity's picker and adds or removes the matching signature
 * view. Each image's selected state lives in its R.id.img_tag_select tag and shows as a white
 * background or the sig_chose drawable. A placed signature is found by comparing a child view's
 * tag with the image path, and signaturePaths is updated together with contentLayout's children.
 */
package app.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.EditDocActivity;

public final class ImageSelectionListener implements View.OnClickListener {
    public final EditDocActivity activity;
    public final ImageView imageView;
    public final String path;
    @Override
    public void onClick(View view) {
        final int childCount = activity.contentLayout.getChildCount();
        Boolean mTag = (Boolean) imageView.getTag(R.id.img_tag_select);
        if (mTag) {
            imageView.setTag(R.id.img_tag_select, false);
            imageView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        } else {
            imageView.setTag(R.id.img_tag_select, true);
            imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sig_chose));
        }
        // When contentLayout has no children, nothing is added or removed, even though the
        // highlight above has already flipped.
        if (childCount > 0) {
            boolean match = false;
            for (int i = 0; i < childCount; i++) {
                View mView = activity.contentLayout.getChildAt(i);

                if (path != null && path.equals(mView.getTag())) {
                    match = true;
                    activity.contentLayout.removeViewAt(i);
                    activity.signaturePaths.remove(path);
                    break;
                }
            }
            // No child view carried this path, so the file is decoded and placed as a new
            // signature.
            if (!match) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                activity.addSignatureView(bitmap, path);
                activity.signaturePaths.add(path);
            }
        }
    }

// Constructor
    public ImageSelectionListener(final EditDocActivity activity_, final ImageView imageView_, final String path_) {
       activity = activity_;
       imageView = imageView_;
       path = path_;
    }
}
