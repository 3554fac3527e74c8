/*
 * ViewPager adapter for the scanned page images, each page shown in a zoomable ImageViewTouch.
 * instantiateItem inflates the page view and queues a BitmapLoadTask on a two-thread pool; that
 * task posts a BitmapPostTask back through handler to set the image. Because getItemPosition
 * always answers none, notifyDataSetChanged after setPages rebuilds every page view.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.appxy.tinyfax.R;

import app.model.PdfRenderState;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ScanPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
	public Context context;
	public ArrayList<PdfRenderState> pages;
	public ExecutorService executor;
	/**
	 * Bound to the looper of the thread that constructs the adapter, so posted image updates run
	 * on that thread.
	 */
	public Handler handler = new Handler(Looper.myLooper());

	public ScanPagerAdapter(Context context) {
		this.context = context;
		pages = new ArrayList<>();
		// At most two page images decode at the same time.
		executor = Executors.newFixedThreadPool(2);
	}

	// page count
	@Override
	public int getCount() {
		return pages.size();
	}

	// item position: always "none", so pages are recreated on change
	@Override
	public int getItemPosition(@NonNull Object object) {
		// -2 is PagerAdapter.POSITION_NONE; answering it for every object makes the pager destroy
		// and recreate each page on notifyDataSetChanged.
		return -2;
	}

	// removes a page view
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// creates a page view and loads its image in the background
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup parent, int position) {
		View v = LayoutInflater.from(context).inflate(R.layout.edit_scan_doc, null);
		v.setTag(position);
		parent.addView(v);
		final ImageViewTouch imageView = v.findViewById(R.id.photo);
		imageView.setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);

		final PdfRenderState item = pages.get(position);
		// The page's title field is used as the image file path to load.
		executor.execute(new BitmapLoadTask(this, item.title, item, imageView));
		return v;
	}

	/**
	 * Copies into the existing list rather than keeping the caller's list, so later changes to the
	 * argument are not seen; callers still need notifyDataSetChanged.
	 */
	public void setPages(ArrayList<PdfRenderState> pages) {
		this.pages.clear();
		this.pages.addAll(pages);
	}

	// whether the view belongs to the given key object
	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

}
