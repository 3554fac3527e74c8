/*
 * Toggles selection of a signature thumbnail in Activity_Process. The image view's img_tag_select
 * tag flips, and its background switches between white and the sig_chose drawable. The view in
 * contentLayout tagged with path is then removed, or, if none matches, the image at path is
 * decoded and added. signaturePaths is kept in step with the layout.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Process;

public final class ImageSelectClickListener implements View.OnClickListener {
    public final Activity_Process activity;
    public final ImageView imageView;
    public final String path;


    @Override
    public void onClick(View v) {
        // The child count is taken first. If contentLayout is empty, only the highlight changes
        // and no signature is added.
        int size = this.activity.contentLayout.getChildCount();
        // The tag must already hold a Boolean before the first click.
        if ((Boolean) this.imageView.getTag(R.id.img_tag_select)) {
            this.imageView.setTag(Integer.valueOf(R.id.img_tag_select), false);
            this.imageView.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
        } else {
            this.imageView.setTag(R.id.img_tag_select, true);
            this.imageView.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.sig_chose));
        }

        if (size > 0) {
            boolean b = false;

            // Only the first matching child is removed. The loop breaks at once, so shifted
            // indices are never visited.
            for (int i = 0; i < size; i++) {
                View view = this.activity.contentLayout.getChildAt(i);
                if (this.path != null && this.path.equals(view.getTag())) {
                    this.activity.contentLayout.removeViewAt(i);
                    this.activity.signaturePaths.remove(this.path);
                    b = true;
                    break;
                }
            }


            // No match means the signature is not placed yet, so it is decoded from file and added
            // both as a view and as a path.
            if (!b) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);

                this.activity.addSignatureView(bitmap, this.path);
                this.activity.signaturePaths.add(this.path);
            }

        }
    }

    public ImageSelectClickListener(Activity_Process activity_Process, ImageView imageView, String path) {
        super();
        this.activity = activity_Process;
        this.imageView = imageView;
        this.path = path;
    }
}
