package app.adapter;

import android.view.View;

import com.example.faxtest.document.EditMiltPictureActivity;
import com.example.faxtest.document.EditMiltPictureActivity$PageListener;

import java.io.File;

import app.util.AppUtils;

/**
 * Deletes a page's file and list entry. It acts only while owner.isScanning is true.
 */
public final class DeletePageClickListener implements View.OnClickListener {
	public final ScanPreviewAdapter owner;
	public final ScanPreviewAdapter.PreviewViewHolder holder;

	public DeletePageClickListener(ScanPreviewAdapter owner, ScanPreviewAdapter.PreviewViewHolder holder) {
		this.owner = owner;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (!owner.isScanning) {
			return;
		}
		if (owner.listener != null) {
			// The tag must be a valid index into pages, or get and remove throw.
			int position = (int) holder.itemLayout.getTag();
			EditMiltPictureActivity$PageListener callback = (EditMiltPictureActivity$PageListener) owner.listener;
			// The file goes first, while the entry still gives its path.
			String filePath = callback.this$0.pages.get(position).filePath;
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			callback.this$0.pages.remove(position);
			// last page removed: drop a new scan's folder and close the screen
			if (callback.this$0.pages.size() <= 0) {
				if ("new_scan".equals(callback.this$0.action)) {
					AppUtils.deleteRecursively(callback.this$0.folderPath);
				}
				EditMiltPictureActivity activity = callback.this$0;
				// Clearing changed before finish marks the emptied screen as having nothing to
				// keep.
				activity.changed = false;
				activity.finish();
			}
			// This also runs after finish, so the adapter still receives the now-empty list and is
			// notified.
			EditMiltPictureActivity activity = callback.this$0;
			activity.pageAdapter.setPages(activity.pages);
			callback.this$0.pageAdapter.notifyDataSetChanged();
		}
	}
}
