/*
 * Toggles one signature thumbnail on the add-signature screen. Each click flips the thumbnail's
 * selection tag and background. If contentLayout already has children, it then removes the overlay
 * whose tag equals this path. When no overlay matches, it decodes the image file and adds it as a
 * new overlay. selectedPaths is kept in step with the overlays.
 */
package app.document.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.ScanAddSignatureActivity;

public final class SignatureToggleListener implements View.OnClickListener {
    public final ScanAddSignatureActivity activity;
    public final ImageView imageView;
    public final String path;

    public SignatureToggleListener(ScanAddSignatureActivity activity, ImageView imageView, String path) {
        this.activity = activity;
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        int childCount = activity.contentLayout.getChildCount();
        // The tag must already hold a Boolean before the first click, since unboxing a missing tag
        // throws.
        if((boolean) imageView.getTag(R.id.img_tag_select)){
            imageView.setTag(R.id.img_tag_select, false);
            imageView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }else{
            imageView.setTag(R.id.img_tag_select, true);
            imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sig_chose));
        }
        // With no children at all, nothing is added or removed; only the highlight changes.
        if(childCount>0){
            boolean not = false;
            for(int i = 0 ; i<childCount; i++){
                View childAt = activity.contentLayout.getChildAt(i);
                // Only the first matching child is removed; the break also avoids scanning past
                // the index shift that removeViewAt causes.
                if(path !=null && path.equals(childAt.getTag())){
                    activity.contentLayout.removeViewAt(i);
                    activity.selectedPaths.remove(path);
                    not = true;
                    break;
                }
            }
            if(!not){
                Bitmap bmp = BitmapFactory.decodeFile(path);
                activity.addSignatureOverlay(bmp,path);
                activity.selectedPaths.add(path);
            }
        }
    }
}
