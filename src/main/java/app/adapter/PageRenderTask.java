/*
 * Renders one PDF page into a thumbnail bitmap off the main thread, then binds it to a page holder
 * on the main thread.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.model.PdfRenderState;
import app.model.SizedBitmap;

import com.appxy.tinyfax.R;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

/**
 * Parameters are page index and tag key; the result pairs the bitmap with that key.
 */
public final class PageRenderTask extends AsyncTask<Integer, Long, SizedBitmap> {
  public final PdfiumCore core;
  public final PdfDocument document;
  public final DocumentPageAdapter.PageViewHolder holder;
  public final PdfRenderState pageInfo;

  @Override
  protected SizedBitmap doInBackground(Integer... params) {

    SizedBitmap sizedBitmap = null;
    try {
      sizedBitmap = new SizedBitmap();
      int pageIndex = params[0];
      int index = pageIndex;
      // params[1] is the key compared with the image view's tag after rendering.
      sizedBitmap.size = params[1];

      core.openPage(document, index);
      // Half the page's point size, so a 612×792 page renders at 306×396.
      int width = core.getPageWidthPoint(document, index) / 2;
      int height = core.getPageHeightPoint(document, index) / 2;
      // ARGB_8888 - best quality, high memory usage, higher possibility of OutOfMemoryError
      // RGB_565 - little worse quality, twice less memory usage
      Bitmap bitmap = Bitmap.createBitmap(width, height,
              Bitmap.Config.RGB_565);
      core.renderPageBitmap(document, bitmap, index, 0, 0,
              width, height);
      sizedBitmap.bitmap = bitmap;
    } catch (Exception e) {
      e.printStackTrace();
      // On any failure the result is null and onPostExecute leaves the view unchanged.
      sizedBitmap = null;
    }
    return sizedBitmap;
  }

  @Override
  @SuppressLint("NewApi")
  protected void onPostExecute(SizedBitmap sizedBitmap) {

    if (sizedBitmap != null) {

      // The bitmap is only applied if the view still carries the same key, so a recycled holder
      // showing another page is not overwritten.
      if (holder.docView.getTag(R.string.tag_id_1).toString().equals(
              "" + sizedBitmap.size
      )) {
        holder.docView.setImageBitmap(sizedBitmap.bitmap);
        // save first page bitmap
        if (sizedBitmap.size == 0) {
          pageInfo.pageBitmap = sizedBitmap.bitmap;
        }
      }
    }

  }


  public PageRenderTask(PdfiumCore core, PdfDocument document,
                 DocumentPageAdapter.PageViewHolder holder,
                 PdfRenderState pageInfo) {

    super();
    this.core = core;
    this.document = document;
    this.holder = holder;
    this.pageInfo = pageInfo;

  }

}
