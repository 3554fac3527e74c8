/*
 * Opens the single-page editor for a tapped preview page. The activity's page list is shared
 * through the PageStore singleton rather than the intent, then EditDocActivity is started for a
 * result with request code 802, given the page position as "id" and the activity's action string
 * as its action. Taps do nothing unless isScanning is set and a listener is attached.
 */
package app.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import model.PageStore;
import com.example.faxtest.document.EditMiltPictureActivity;

import com.example.faxtest.activity.EditDocActivity;


public final class OpenEditClickListener implements View.OnClickListener {
	public final ScanPreviewAdapter owner;
	public final ScanPreviewAdapter.PreviewViewHolder holder;

	public OpenEditClickListener(ScanPreviewAdapter owner, ScanPreviewAdapter.PreviewViewHolder holder) {
		this.owner = owner;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		Log.e("item click>>", ">>>>" + owner.isScanning);
		if (!owner.isScanning) {
			return;
		}
		if (owner.listener != null) {
			// The unboxing cast requires itemLayout's tag to be an Integer.
			int position = (int) holder.itemLayout.getTag();

			// The listener must be an EditMiltPictureActivity.PageListener, or this cast throws.
			EditMiltPictureActivity.PageListener callback = (EditMiltPictureActivity.PageListener) owner.listener;
			// hand the page list to the editor through the shared store
			PageStore.getInstance().pages = callback.activity.pages;
			Intent intent = new Intent(callback.activity, EditDocActivity.class);
			intent.setAction(callback.activity.action);
			intent.putExtra("id", position);
			// The editor's result comes back to that activity's onActivityResult under code 802.
			callback.activity.startActivityForResult(intent, 802);
		}
	}
}
