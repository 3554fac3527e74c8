/*
 * Loads photo albums off the main thread and then fills an album detail screen with them.
 * doInBackground asks the loader for the albums, marks any previously selected items found in the
 * first album, and wraps the list in a LoadResult. onPostExecute, on the main thread, sorts the
 * albums, picks the folder at the screen's selectedIndex, binds its items to the grid and shows
 * the first image as a preview.
 */
package com.example.faxtest.view.gallery;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import app.convert.Album;
import app.convert.AlbumSizeComparator;
import app.convert.ImageAlbumLoader;
import app.convert.MediaItem;
import app.crop.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalAlbumLoadTask
    extends AsyncTask<Void, Void, LocalAlbumLoadTask.LoadResult> {

  public interface LoadCallback {
  }

  public ImageAlbumLoader loader;
  public int mode = 0;
  public LoadCallback listener;
  public List<MediaItem> selectedItems = null;

  public LocalAlbumLoadTask(ImageAlbumLoader loader, LoadCallback listener) {
    this.loader = loader;
    this.listener = listener;
  }

  @Override @SuppressWarnings("unchecked")
  protected LoadResult doInBackground(Void... voids) {
    List<Album> albums = new ArrayList<>();
    // Only mode 0 loads anything; any other mode, or a loader exception, leaves the list empty, so
    // onPostExecute changes nothing on screen.
    switch (mode) {
      case 0:
        try {
          albums = loader.loadAlbums();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
    }

    ArrayList<MediaItem> selectedImg = new ArrayList<MediaItem>();
    // Selection is matched only against the first album in the loader's order, before
    // onPostExecute sorts; every equal item found there gets selected set to true.
    if (selectedItems != null && !selectedItems.isEmpty() && !albums.isEmpty()) {
      List<MediaItem> images = albums.get(0).mediaItems;

      for (MediaItem mediaItem : selectedItems) {
        for (int k = 0; k < images.size(); k++) {
          MediaItem tmpImg = images.get(k);
          if (mediaItem.equals(tmpImg)) {
            tmpImg.selected = true;
            selectedImg.add(tmpImg);
          }
        }
      }
    }
    LoadResult result = new LoadResult();
    result.items = (ArrayList<Album>) albums;
    return result;
  }

  @Override
  protected void onPostExecute(LoadResult result) {
    ArrayList<Album> albums = result.items;
    // The callback is always the album detail screen.
    LocalAlbumDetail detail = (LocalAlbumDetail) listener;
    if (albums.size() > 0) {
      detail.albumFolders = albums;
      // The sort runs in place on the list just assigned to detail.albumFolders, so selectedIndex
      // indexes the sorted order.
      Collections.sort(albums, new AlbumSizeComparator());
      // selectedIndex must lie within the number of albums, or get throws.
      detail.folderImages = detail.albumFolders.get(detail.selectedIndex).mediaItems;
      detail.mainTitleView.setText(detail.albumFolders.get(detail.selectedIndex).name);
      if (detail.folderImages != null) {
        LocalAlbumDetail.GalleryAdapter adapter = detail.galleryAdapter =
            detail.new GalleryAdapter(detail, detail.folderImages);
        detail.gridView.setAdapter(adapter);
        // An empty folder hides the preview instead of decoding; a decode failure is only logged
        // and leaves the preview as it was.
        if (detail.folderImages.size() > 0) {
          String firstPath = detail.folderImages.get(0).uri;
          try {
            Bitmap bitmap = BitmapUtils.decodeUri(detail, Uri.parse(firstPath), 1000, 2000);
            detail.previewView.setVisibility(View.VISIBLE);
            detail.previewView.setImageBitmap(bitmap);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          detail.previewView.setVisibility(View.GONE);
        }
      }
    }
  }

  public static final class LoadResult {
    public ArrayList<Album> items;
  }
}
