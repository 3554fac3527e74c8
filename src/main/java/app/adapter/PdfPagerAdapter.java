package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import app.model.SizedBitmap;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Pager that renders PDF pages with Pdfium. pdfiumCore and pdfDocument must be set before any page
 * is instantiated.
 */
public final class PdfPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
	public Context context;
	public ArrayList<Integer> pages;
	public PdfiumCore pdfiumCore;
	public PdfDocument pdfDocument;
	public int pendingRemovals;
	public int pageWidth;
	public int pageHeight;

	public PdfPagerAdapter(Context context) {
		this.context = context;
		pages = new ArrayList<>();

		// Width is the screen minus 48dp; height is width times 1.414. Example: 1080px at density
		// 3 gives 1080 − 144 = 936 wide and 1323 high.
		pageWidth = (MyApplication.screenWidth - AppUtils.dpToPx(context, 48f));
		pageHeight = (int) (pageWidth * 1.414);

		int h = MyApplication.screenHeight - AppUtils.dpToPx(context, 236f);
		// If that height exceeds the screen minus 236dp, height is capped and width is derived
		// back from the same ratio.
		if (pageHeight > h) {
			pageHeight = h;
			pageWidth = (int) (pageHeight / 1.414);
		}
	}

	// page count
	@Override
	public int getCount() {
		return pages.size();
	}

	// item position: "none" (-2) while removals are pending, else "unchanged" (-1)
	@Override
	public int getItemPosition(@NonNull Object object) {
		// After notifyDataSetChanged(), the next getItemPosition() calls answer "none" once each, so every existing page is rebuilt
		// exactly once.
		if (pendingRemovals > 0) {
			pendingRemovals--;
			return -2;
		}
		return -1;
	}

	// cancels the page's render task and removes its view
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		View v = (View) object;

		AsyncTask<Integer, Long, SizedBitmap> task =
				(AsyncTask<Integer, Long, SizedBitmap>) v.getTag(R.string.tag_id_1);
		// Cancelling stops onPostExecute from running, so a removed view never receives a late
		// bitmap.
		if (task != null) {
			task.cancel(true);
		}
		container.removeView(v);
	}


	// creates a page view and renders the PDF page in the background
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup parent, int position) {
		View v = LayoutInflater.from(context).inflate(R.layout.fax_page_layout, null);
		final CardView cardView = v.findViewById(R.id.cardView);
		ViewGroup.LayoutParams params = cardView.getLayoutParams();
		params.width = pageWidth;
		params.height = pageHeight;
		cardView.setLayoutParams(params);

		final ImageView imageView = v.findViewById(R.id.image_view);
		// Entries are 1-based page numbers. Pdfium uses a 0-based index, hence the −1 below.
		final int page = pages.get(position);
		final AsyncTask<Integer, Long, SizedBitmap> task =
				new AsyncTask<Integer, Long, SizedBitmap>() {
					@Override
					protected SizedBitmap doInBackground(Integer... params) {
						SizedBitmap sizedBitmap;
						try {
							sizedBitmap = new SizedBitmap();
							sizedBitmap.size = params[0] - 1;
							pdfiumCore.openPage(pdfDocument, sizedBitmap.size);
							int width = pdfiumCore.getPageWidth(pdfDocument, sizedBitmap.size);
							int height = pdfiumCore.getPageHeight(pdfDocument, sizedBitmap.size);

							// The render size uses the unclamped width and height bounds, not
							// pageWidth and pageHeight.
							int max_width = MyApplication.screenWidth - AppUtils.dpToPx(context, 48f);
							int max_height = (int) (max_width * 1.414);

							// The scale fits the page inside the bounds while keeping its aspect.
							// Example: a 612×792 page in 936×1323 gets scale min(1.528, 1.669),
							// which renders 935×1210.
							float w = (float) max_width / (width + 0.5f);
							float h = (float) max_height / (height + 0.5f);
							float radio = Math.min(w, h);

							w = radio * width;
							h = radio * height;

							// RGB_565 uses half the memory of ARGB_8888 and has no alpha.
							Bitmap bitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.RGB_565);
							pdfiumCore.renderPageBitmap(pdfDocument, bitmap, sizedBitmap.size,
									0, 0, (int) w, (int) h);
							sizedBitmap.bitmap = bitmap;
						} catch (Exception e) {
							e.printStackTrace();
							sizedBitmap = null;
						}
						return sizedBitmap;
					}

					@Override
					protected void onPostExecute(SizedBitmap sizedBitmap) {
						super.onPostExecute(sizedBitmap);
						if (sizedBitmap != null) {
							try {
								imageView.setImageBitmap(sizedBitmap.bitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				};
		task.execute(page);
		// The task is stored on the view so destroyItem can cancel it.
		v.setTag(R.string.tag_id_1, task);
		parent.addView(v);
		return v;
	}

	// whether the view belongs to the given key object
	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	// data set changed: every current page must be recreated
	@Override
	public void notifyDataSetChanged() {
		// Every current page must pass through the "none" answer in getItemPosition().
		pendingRemovals = getCount();
		super.notifyDataSetChanged();
	}
}
