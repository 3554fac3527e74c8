/*
 * Feeds a RecyclerView with fixed-size tiles for a document's pages, plus slots for adding a cover
 * or more pages. The column field chooses the layout: with 0 the first slot is the cover slot and
 * pages follow from position 1, and with any other value pages start at position 0. Each bind
 * picks a slot kind, styles it for themeMode, and tags parentLayout with the kind and position for
 * DocClickListener. It fills the image by rendering through Pdfium on a single-use executor, from
 * bitmaps cached on the PdfRenderState, or through an ImageLoadTask.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.IntentFactory;
import app.crop.ImageLoadTask;
import app.model.PdfRenderState;
import app.util.AppUtils;

import com.appxy.tinyfax.R;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DocumentPageAdapter
        extends RecyclerView.Adapter {
    public Context context;
    /**
     * Owned by the adapter: setPages copies entries in, so later adds or removes on the caller's
     * list do not affect it.
     */
    public ArrayList<PdfRenderState> pages;
    /**
     * deleteEnabled picks the normal or greyed style of the trailing add-pages slot.
     */
    public Boolean deleteEnabled = true, clickEnabled = true;
    /**
     * Tile size in pixels, set once in the constructor and applied to every holder.
     */
    public int pageWidth = 0, pageHeight = 0;
    public PageListener pageAction;
    public ActionListener actionListener;
    public PageItemSource itemSource;
    /**
     * themeMode 1 selects the night drawables. column 0 reserves position 0 for the cover slot,
     * while any other value puts the first page at position 0.
     */
    public int themeMode = 0, column = 0;
    /**
     * When true, page tiles past the first few get the delete style and icon; see the end of
     * onBindViewHolder.
     */
    public boolean showDelete = false;

    public interface PageItemSource {
    }

    public interface PageListener {

    }

    public interface ActionListener {

    }

    public DocumentPageAdapter(Context context, int mode){
        Log.e("new adapter", ">>>>>>>>>>>>>>>");
        this.context = context;
        pages = new ArrayList<PdfRenderState>();

        // Screen width in pixels less a 60dp margin, shared by the three tiles of a row.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth() - AppUtils.dpToPx(context, 60.0F);

        // three pages per row, A4 aspect ratio
        pageWidth = screenWidth / 3;
        // The division happens before the 1.414 factor. For example, 1080px at density 3 leaves
        // 900, giving tiles 300 wide and (int)(300*1.414) = 424 tall.
        pageHeight = (int) ((screenWidth / 3) * 1.414);

        themeMode = mode;
    }

    /**
     * Replaces the contents of pages without notifying, so the caller must call a notify method
     * before the view updates.
     */
    public void setPages(ArrayList<PdfRenderState> renderStates) {
        pages.clear();
        pages.addAll(renderStates);
        Log.e("set adapter data", renderStates.size() + "");
    }

    @Override
    public int getItemViewType(int pos) {
        if (pages.size() > 0) {
            if (column == 0) {
                int page;
                if (pos != 0 && pos != pages.size() + 1) {
                    page = pages.get(pos - 1).pageCount;
                } else {
                    page = -1;
                }
                return page;
            } else {
                int page;
                if (pos == pages.size()) {
                    return -1;
                } else if (pages.size() - column == 0) {
                    if (pos < column) {
                        page = pages.get(pos).pageCount;
                    } else {
                        page = -1;
                    }
                } else if (pos < pages.size()) {
                    page = pages.get(pos).pageCount;
                } else {
                    page = -1;
                }
                return page;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        int layout = R.layout.document_list_child;
        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(layout, null);
        PageViewHolder holder = new PageViewHolder(v);
        return holder;
    }

    public final class PageViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout parentLayout;
        public ImageView thumbnailView;
        public ImageView docView;
        public ProgressBar progressBar;
        public TextView pageText;
        public ImageView deleteView;


        /**
         * Fixes parent_rl at pageWidth by pageHeight, so every tile in the grid has the same size.
         */
        public PageViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent_rl);
            thumbnailView = itemView.findViewById(R.id.iv);
            docView = itemView.findViewById(R.id.doc_iv);
            progressBar = itemView.findViewById(R.id.progress_bar);
            pageText = itemView.findViewById(R.id.page_tv);
            deleteView = itemView.findViewById(R.id.delete_iv);

            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            params.width = pageWidth;
            params.height = pageHeight;
            parentLayout.setLayoutParams(params);

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        PageViewHolder holder = (PageViewHolder)holder1;
        Log.e("show delete", showDelete + " ");
        // Default dotted background, overridden below by the page, add and delete styles.
        if (themeMode == 1) {
            holder.parentLayout.setBackgroundDrawable(context.getResources().
                    getDrawable(R.drawable.dotted_line_btn_night));
        } else {
            holder.parentLayout.setBackgroundDrawable(context.getResources().
                    getDrawable(R.drawable.dotted_line_btn));
        }
        // Covers every slot except the last one, which is handled in the else branch at the end.
        if (position < getItemCount() - 1) {
            PdfRenderState pdfRenderState = null;
            if (column == 0) {
                // The cover slot is tagged "add_cover" and shows the add-cover image with a
                // hint-coloured label.
                if (position == 0) {
                    if (themeMode == 1) {
                        holder.parentLayout.setBackgroundDrawable(context.getResources().
                                getDrawable(R.drawable.dotted_line_btn_night));
                    } else {
                        holder.parentLayout.setBackgroundDrawable(context.getResources().
                                getDrawable(R.drawable.dotted_line_btn));
                    }

                    holder.parentLayout.setTag(R.string.tag_id_1, "add_cover");
                    holder.progressBar.setVisibility(View.GONE);
                    holder.pageText.setVisibility(View.VISIBLE);
                    holder.pageText.setText(context.getResources().getString(R.string.addcover));
                    IntentFactory.setTextColor(context, R.color.hint_text_color, holder.pageText);

                    holder.thumbnailView.setVisibility(View.GONE);
                    holder.docView.setVisibility(View.VISIBLE);

                    holder.docView.setImageResource(R.drawable.add_cover);

                    holder.pageText.setVisibility(View.VISIBLE);
                } else if (pages.size() > 0) {
                    pdfRenderState = pages.get(position - 1);
                    holder.pageText.setVisibility(View.VISIBLE);
                } else {
                    if (position > 0) {
                        holder.parentLayout.setTag(R.string.tag_id_1, "add_doc");

                        if (position == 1) {
                            holder.thumbnailView.setVisibility(View.VISIBLE);
                            holder.docView.setVisibility(View.GONE);
                            holder.pageText.setVisibility(View.VISIBLE);
                            holder.pageText.setText(context.getResources().getString(R.string.add_pages));
                            IntentFactory.setTextColor(context, R.color.green_text, holder.pageText);
                            if (themeMode == 1) {
                                holder.parentLayout.setBackgroundDrawable(context.getResources().
                                        getDrawable(R.drawable.add_document_rag_night));

                            } else {
                                holder.parentLayout.setBackgroundDrawable(context.getResources().
                                        getDrawable(R.drawable.add_document_rag));
                            }
                        } else {
                            holder.pageText.setVisibility(View.GONE);
                        }

                    }

                    holder.progressBar.setVisibility(View.GONE);
                }
            } else if (column == 1) {
                // With exactly one page, position 0 shows that page and position 1 is the
                // add-pages slot.
                if (pages.size() - column == 0) {
                    if (position < column) {
                        pdfRenderState = pages.get(position);
                    }

                    if (position == 1) {
                        if (themeMode == 1) {
                            holder.parentLayout.setBackgroundDrawable(context.getResources().
                                    getDrawable(R.drawable.add_document_rag_night));

                        } else {
                            holder.parentLayout.setBackgroundDrawable(context.getResources().
                                    getDrawable(R.drawable.add_document_rag));
                        }
                        holder.thumbnailView.setVisibility(View.VISIBLE);
                        holder.docView.setVisibility(View.GONE);
                        holder.parentLayout.setTag(R.string.tag_id_1, "add_doc");
                        holder.pageText.setVisibility(View.VISIBLE);
                        holder.pageText.setText(context.getResources().getString(R.string.add_pages));
                        IntentFactory.setTextColor(context, R.color.green_text, holder.pageText);
                    } else {
                        if (themeMode == 1) {
                            holder.parentLayout.setBackgroundDrawable(context.getResources().
                                    getDrawable(R.drawable.add_document_rag_night));

                        } else {
                            holder.parentLayout.setBackgroundDrawable(context.getResources().
                                    getDrawable(R.drawable.add_document_rag));
                        }
                        holder.thumbnailView.setVisibility(View.GONE);
                        holder.docView.setVisibility(View.GONE);
                        holder.parentLayout.setTag(R.string.tag_id_1, "add_doc");
                        holder.pageText.setVisibility(View.GONE);
                    }
                    holder.progressBar.setVisibility(View.GONE);
                } else if (position < pages.size()) {
                    pdfRenderState = pages.get(position);
                }
            } else if (position < pages.size()) {
                pdfRenderState = pages.get(position);
            }

            if (pdfRenderState != null) {
                holder.pageText.setVisibility(View.VISIBLE);
                if (column == 0) {
                    // With column 0 the position already equals the 1-based page number, because
                    // the cover sits at 0; otherwise 1 is added, so page index 0 shows as 1 either
                    // way.
                    holder.pageText.setText(position + "");
                } else {
                    holder.pageText.setText((position + 1) + "");
                }

                if (themeMode == 1) {
                    holder.parentLayout.setBackgroundDrawable(context.getResources().
                            getDrawable(R.drawable.soild_line_btn_night));
                } else {
                    holder.parentLayout.setBackgroundDrawable(context.getResources().
                            getDrawable(R.drawable.soild_line_btn));
                }
                holder.thumbnailView.setVisibility(View.GONE);
                holder.docView.setVisibility(View.VISIBLE);
                holder.parentLayout.setTag(R.string.tag_id_1, "show_doc");
                String path = pdfRenderState.title;
                Uri uri = pdfRenderState.uri;

                // A pageCount of 0 or 2 renders the page from the open PdfDocument; a pageCount of
                // 1 uses bitmaps held on the state or an image load.
                if (pdfRenderState.pageCount == 0 ||  pdfRenderState.pageCount == 2) {
                    // A currentPage of 1 becomes index 0 for the render task.
                    int pageIndex = pdfRenderState.currentPage - 1;
                    // Cleared first so a recycled holder does not keep showing another page while
                    // rendering runs. The position is stored as docView's tag and is also passed
                    // to the task.
                    holder.docView.setImageDrawable(null);
                    holder.docView.setTag(R.string.tag_id_1, position);

                    PdfiumCore pdfiumCore = pdfRenderState.core;
                    PdfDocument pdfDocument = pdfRenderState.document;
                    // Nothing is rendered without a PdfiumCore, which leaves docView empty.
                    if (pdfiumCore != null != false) {
                        // A new single-thread executor is created for each bind; shutdown lets the
                        // queued task finish and then ends the thread, so no thread is left
                        // running afterwards.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        new  PageRenderTask(pdfiumCore, pdfDocument,
                                holder, pdfRenderState).executeOnExecutor(executorService, pageIndex, position);
                        executorService.shutdown();
                    }
                } else if (pdfRenderState.pageCount == 1) {
                    // When enabled is set, the tile shows pageBitmap, or cachedBitmap while
                    // pending is set and finished is not; no load is started.
                    if (pdfRenderState.enabled) {
                        holder.progressBar.setVisibility(View.GONE);
                        if (pdfRenderState.pending) {
                            if (pdfRenderState.finished) {
                                holder.docView.setImageBitmap(pdfRenderState.pageBitmap);
                            } else {
                                holder.docView.setImageBitmap(pdfRenderState.cachedBitmap);
                            }
                        } else {
                            holder.docView.setImageBitmap(pdfRenderState.pageBitmap);
                        }
                    } else {
                        // Otherwise the tile falls back from pageBitmap to cachedBitmap to an
                        // asynchronous load. With column 0, the load's page index subtracts 1 to
                        // skip the cover slot.
                        if (pdfRenderState.pageBitmap == null) {
                            if (pdfRenderState.cachedBitmap == null) {
                                if (column == 0) {
                                    loadThumbnail(path, uri, holder.docView, path, position - 1);
                                } else {
                                    loadThumbnail(path, uri, holder.docView, path, position);
                                }
                            } else {
                                holder.docView.setImageBitmap(pdfRenderState.cachedBitmap);
                            }
                        } else {
                            holder.docView.setImageBitmap(pdfRenderState.pageBitmap);
                        }
                        // Progress shows at position 1 and, elsewhere, when the previous page has
                        // enabled set; for example, with column 0 position 3 checks page 1.
                        if (position == 1) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            // show progress while the previous page is still being processed
                            if (column == 0) {
                                if (position - 1 - 1 >= 0) {
                                    if (pages.get(position - 1 - 1).enabled) {
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.progressBar.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                if (position - 1 >= 0) {
                                    if (pages.get(position - 1).enabled) {
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.progressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } else {
            // The last slot is an add-pages slot when pages outnumber column or column exceeds 1,
            // and a blank placeholder otherwise. With column 0 and no pages, 0 - 0 is not above 0,
            // so position 2 stays blank and the add slot is position 1.
            if (pages.size() - column > 0 || column > 1) {
                holder.thumbnailView.setVisibility(View.VISIBLE);
                // The disabled style greys the icon with a colour filter; the enabled style clears
                // the filter, which a recycled holder needs.
                if (deleteEnabled) {
                    if (themeMode == 1) {
                        holder.parentLayout.setBackgroundDrawable(context.getResources().
                                getDrawable(R.drawable.add_document_rag_night));
                    } else {
                        holder.parentLayout.setBackgroundDrawable(context.getResources().
                                getDrawable(R.drawable.add_document_rag));
                    }
                    holder.thumbnailView.setColorFilter(null);
                } else {
                    if (themeMode == 1) {
                        holder.parentLayout.setBackgroundDrawable(context.getResources().
                                getDrawable(R.drawable.add_document_rag_unenable_night));
                    } else {
                        holder.parentLayout.setBackgroundDrawable(context.getResources().
                                getDrawable(R.drawable.add_document_rag_unenable));
                    }
                    holder.thumbnailView.setColorFilter(context.getResources().getColor(R.color.pic_soild_line));
                }
                holder.docView.setVisibility(View.GONE);
                holder.parentLayout.setTag(R.string.tag_id_1, "add_doc");
                holder.progressBar.setVisibility(View.GONE);
                holder.pageText.setVisibility(View.VISIBLE);
                holder.pageText.setText(context.getResources().getString(R.string.add_pages));
                IntentFactory.setTextColor(context, R.color.green_text, holder.pageText);
            } else {
                if (themeMode == 1) {
                    holder.parentLayout.setBackgroundDrawable(context.getResources().
                            getDrawable(R.drawable.add_document_rag_night));

                } else {
                    holder.parentLayout.setBackgroundDrawable(context.getResources().
                            getDrawable(R.drawable.add_document_rag));
                }
                holder.thumbnailView.setVisibility(View.GONE);
                holder.docView.setVisibility(View.GONE);
                holder.parentLayout.setTag(R.string.tag_id_1, "add_doc");
                holder.pageText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }

        }

        // tag_id_1 holds the slot kind and tag_id_2 the position. DocClickListener, created anew
        // on each bind, receives the holder whose parentLayout carries both tags.
        holder.parentLayout.setTag(R.string.tag_id_2, position);

        holder.parentLayout.setOnClickListener(new DocClickListener(this, holder));

        // The delete style starts at position 3 with column 0 and at position 2 with column 1, and
        // never reaches the last slot.
        if (showDelete && position < getItemCount() - 1) {
            if (position > 2 - column) {
                if (themeMode == 0) {
                    holder.parentLayout.setBackground(context.getResources().
                            getDrawable(R.drawable.delete_page_rag));
                } else {
                    holder.parentLayout.setBackground(context.getResources().
                            getDrawable(R.drawable.delete_page_rag_night));
                }
                holder.deleteView.setVisibility(View.VISIBLE);

            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }

        // deleteView carries the position for DeletePageClickListener2, which also receives this
        // adapter and the holder.
        holder.deleteView.setTag(position);
        holder.deleteView.setOnClickListener(new DeletePageClickListener2(this, holder));

    }

    /**
     * Starts an ImageLoadTask for imageView unless one for the same source is already running;
     * does nothing if path and uri are both null.
     */
    public void loadThumbnail(String path, Uri uri, ImageView imageView, String keyPath, int pageIndex) {
        boolean cancelPotentialWork = true;
        if (path == null && uri == null) {
            return;
        }

        // reuse a running task for the same image, otherwise cancel it
        ImageLoadTask worker = ImageLoadTask.getLoaderTask(imageView);
        if (worker != null) {
            // Sameness is checked by reference: the same String object for path or the same Uri
            // object. An equal but distinct String still cancels the old task, and cancel(true)
            // may interrupt it.
            if (worker.path == path || (uri != null && worker.uri == uri)) {
                cancelPotentialWork = false;
            } else {
                worker.cancel(true);
            }
        }
        if (cancelPotentialWork) {
            worker = new ImageLoadTask(context, imageView, keyPath);
            // The placeholder drawable is given the worker, binding the task to this ImageView.
            imageView.setImageDrawable(new ImageLoadTask.TaskDrawable(context.getResources(), worker));
            // All task parameters are strings; a null uri is sent as "null" through concatenation.
            worker.execute(path,  uri + "", pageIndex + "", 0 + "");
        }
    }

    @Override
    public int getItemCount() {
        if (pages.size() > 0) {
            if (column == 0) {
                return pages.size() + 2;
            } else {
                if (pages.size() < 3) {
                    return 3;
                } else {
                    return pages.size() + 1;

                }
            }
        } else {
            return 3;
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Affects only tiles bound afterwards; call a notify method to restyle tiles already on
     * screen.
     */
    public void setDeleteEnabled(Boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
    }

    public void setClickEnabled(Boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }
}
