/*
 * Supplies ViewPager pages for a PDF, and each page is rendered to a bitmap by a task on a pool
 * shared by every instance. instantiateItem inflates a zoomable view, starts the render for the
 * page number at that position and stores the task in the view's tag. destroyItem cancels that
 * task before removing the view. refreshCount lets the caller force that many pages to be rebuilt
 * on the next data-set change.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.crop.BitmapUtils;
import app.model.SizedBitmap;

import com.appxy.tinyfax.R;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PdfPagerAdapter2 extends PagerAdapter {

    public PdfiumCore pdfiumCore;
    public PdfDocument pdfDocument;
    /**
     * 1-based page numbers in display order; their count is the page count.
     */
    public ArrayList<Integer> pageNumbers;
    public Context context;
    /**
     * Number of upcoming getItemPosition calls that should answer "changed".
     */
    public int refreshCount;
    public ExecutorService renderExecutor;

    /**
     * Static, so the three threads are shared by all adapters.
     */
    private static final ExecutorService SHARED_RENDER_EXECUTOR = Executors.newFixedThreadPool(3);

    public PdfPagerAdapter2(Context c) {
        this.context = c;
        pageNumbers = new ArrayList<>();
        // At most three pages render at once across all adapters; further render tasks wait in
        // the shared pool's queue.
        renderExecutor = SHARED_RENDER_EXECUTOR;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;

        // The render task stored by instantiateItem; cancelling it stops the work for a page that
        // has left the pager.
        AsyncTask<Integer, Long, SizedBitmap> oldTask = (AsyncTask<Integer, Long, SizedBitmap>) view.getTag(R.string.tag_id_1);
        if (oldTask != null) {
            oldTask.cancel(true);
        }
        container.removeView(view);
    }

    @Override
    public final int getItemPosition(@NonNull Object object) {
        // while a refresh is pending, report every page as changed so the pager rebuilds it
        if (refreshCount > 0) {
            refreshCount--;
            // -2 is POSITION_NONE, which makes the pager rebuild the page; -1 is
            // POSITION_UNCHANGED.
            return -2;
        }
        return -1;
    }

    @Override
    public final int getCount() {
        // Return the number of pages (the number of ViewPages to create).
        return pageNumbers.size();
    }

    @NonNull
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        final View view = LayoutInflater.from(context).inflate(R.layout.edit_scan_doc, null);
        final ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.photo);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);

        int pageNumber = pageNumbers.get(position);

        AsyncTask<Integer, Long, SizedBitmap> renderTask = new AsyncTask<Integer, Long, SizedBitmap>() {
            @Override
            protected SizedBitmap doInBackground(Integer... params) {
                SizedBitmap sizedBitmap = null;
                try {
                    sizedBitmap = new SizedBitmap();
                    int pageIndex = params[0];
                    // page numbers are 1-based, pdfium pages are 0-based
                    int index = pageIndex - 1;
                    sizedBitmap.size = index;
                    pdfiumCore.openPage(pdfDocument, index);
                    int width = pdfiumCore.getPageWidth(pdfDocument,index);
                    int height =pdfiumCore.getPageHeight(pdfDocument,index);


                    // Ratio of a 1500×1500 pixel budget to the page's pixel area. If the ratio is
                    // 1 or more, the page is small enough and keeps its size.
                    float sald = 1500f*1500f/(width * height);
                    // Scales both sides by the square root so the area meets the budget: a
                    // 2000×2000 page gives 0.5625, so the scale is 0.75 and the result is
                    // 1500×1500.
                    if(sald>=0.25&&sald<1){
                        width = (int) (width*Math.sqrt(sald));
                        height = (int) (height*Math.sqrt(sald));

                    }else if(sald>=0.04&&sald<0.25){
                        // Larger pages get a 5,000,000-pixel budget instead: for 4000×4000 the
                        // ratio is 0.3125, the scale is about 0.559, and the result is about
                        // 2236×2236.
                        sald = 5000*1000f/(width * height);
                        width = (int) (width*Math.sqrt(sald));
                        height = (int) (height*Math.sqrt(sald));
                    }else if(sald<0.04){
                        // Very large pages fall back to their point size.
                        width = pdfiumCore.getPageWidthPoint(pdfDocument, index);

                        height =pdfiumCore.getPageHeightPoint(pdfDocument,index);
                    }


                    Bitmap bitmap = Bitmap.createBitmap(width, height,
                            Bitmap.Config.RGB_565);
                    pdfiumCore.renderPageBitmap(pdfDocument, bitmap, index, 0, 0,
                            width, height);

                    // The fitted bitmap is what gets shown; the full render is recycled right
                    // after fitting.
                    Bitmap bbb = BitmapUtils.fitToPage(context,bitmap);
                    bitmap.recycle();

                    sizedBitmap.bitmap = bbb;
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
                        Log.e("show pdf","get bitmap 3");
                        // Runs on the main thread; any failure when setting the image is only
                        // logged.
                        imageView.setImageBitmap(sizedBitmap.bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        // Queued on the shared pool with the 1-based page number.
        renderTask.executeOnExecutor(renderExecutor, pageNumber);

        // Kept in the tag so that destroyItem can cancel the task.
        view.setTag(R.string.tag_id_1, renderTask);
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(@NonNull View v, @NonNull Object o) {
        // Each page's view is itself the key object returned by instantiateItem.
        return v == o;
    }


}
