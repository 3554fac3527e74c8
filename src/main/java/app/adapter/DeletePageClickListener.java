/*
 * Deletes one page from the multi-page editor when its preview is tapped: removes the page's file,
 * drops it from the activity's page list and refreshes the adapter. The owner's listener must be
 * an EditMiltPictureActivity.PageListener, which links back to the activity holding pages, action,
 * docPath and adapter. When the last page goes, the activity finishes without saving, first
 * deleting the document folder for a new scan.
 */
package app.adapter;

import android.view.View;

import com.example.faxtest.document.EditMiltPictureActivity;


import java.io.File;

import app.util.AppUtils;

public final class DeletePageClickListener implements View.OnClickListener {
	public final ScanPreviewAdapter owner;
	public final ScanPreviewAdapter.PreviewViewHolder holder;

	public DeletePageClickListener(ScanPreviewAdapter owner, ScanPreviewAdapter.PreviewViewHolder holder) {
		this.owner = owner;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored unless the owner's isScanning flag is set.
		if (!owner.isScanning) {
			return;
		}
		if (owner.listener != null) {
			int position = (int) holder.itemLayout.getTag();
			EditMiltPictureActivity.PageListener callback = (EditMiltPictureActivity.PageListener) owner.listener;
			// The page's file path is read from its errorMessage field.
			String filePath = callback.activity.pages.get(position).errorMessage;
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			callback.activity.pages.remove(position);
			// last page removed: drop a new scan's folder and close the screen
			if (callback.activity.pages.size() <= 0) {
				if ("new_scan".equals(callback.activity.action)) {
					AppUtils.deleteRecursively(callback.activity.docPath);
				}
				EditMiltPictureActivity activity = callback.activity;
				activity.saveOnDestroy = false;
				activity.finish();
			}
			// The adapter receives the updated list in both cases, including the emptied one.
			EditMiltPictureActivity activity = callback.activity;
			activity.adapter.setPages(activity.pages);
			callback.activity.adapter.notifyDataSetChanged();
		}
	}
}
