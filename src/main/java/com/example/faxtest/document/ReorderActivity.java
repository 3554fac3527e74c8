/*
 * Lets the user drag page thumbnails into a new order. On save it rebuilds the document PDF in
 * that order and renames the page image files to their new positions. The page list is the
 * PageStore singleton's list, shared with the adapter, so the grid and the save step see the same
 * order. onCreate records each page's original number from its file name into pageNumbers, in the
 * original order. Save uses those numbers to find each page's old position in the source PDF, and
 * it rebuilds only when orderChanged is true.
 */
package com.example.faxtest.document;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.appxy.tinyfax.R;
import com.example.faxtest.view.DragGridView;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;

import app.util.AppUtils;
import model.PageStore;
import app.model.PdfRenderState;
import app.adapter.ReorderAdapter;
import app.base.StatusBarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ReorderActivity extends StatusBarActivity {

    public DragGridView gridView;
    public ReorderAdapter adapter;
    public ArrayList<PdfRenderState> pages;
    public ArrayList<String> pageNumbers;
    public String folderPath;
    public boolean orderChanged = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences setting = getSharedPreferences("TinyFax",
                MODE_MULTI_PROCESS);
        int app_themes = setting.getInt("app_theme", 0);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && app_themes == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.activity_reorder_pic_night);
        } else {
            setContentView(R.layout.activity_reorder_pic);
        }

        pages = (ArrayList<PdfRenderState>) PageStore.getInstance().pages;
        int width = AppUtils.getScreenWidth(this);

        pageNumbers = new ArrayList<>();

        Intent intent = getIntent();
        if (intent != null) {
            folderPath = intent.getStringExtra("folder");
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        gridView = findViewById(R.id.dragGridView);
        adapter = new ReorderAdapter(this, width, pages);
        gridView.setAdapter(adapter);
        adapter.moveListener = new ReorderMoveCallback(this);

        File temp;

        for (int i=0;i<pages.size();i++) {
            PdfRenderState meta = pages.get(i);
            String path = meta.title;
            temp = new File(path);
            if (!temp.exists()) continue;
            // File names are split on "_" and the middle part is the page number, so
            // "1700_2_1.jpg" gives "2"; pages whose file is missing are skipped.
            String[] parts = temp.getName().split("_");
            String p = parts[1];
            pageNumbers.add(p);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.executor.shutdown();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.save:
                boolean saved = true;
                if (orderChanged) {
                    // The PDF sits inside the folder and bears the folder's name; the new one is
                    // written to temp.pdf beside it first.
                    File sourceFolder = new File(folderPath);
                    String name = sourceFolder.getName();
                    File source = new File(sourceFolder, name+".pdf");
                    File tempFile = new File(sourceFolder,  "temp.pdf");
                    try {
                        Document document = new Document(PageSize.A4);
                        PdfCopy writer = new PdfSmartCopy(document, new FileOutputStream(tempFile));
                        document.open();
                        ArrayList<File[]> renames = new ArrayList<>();

                        for (int i=0;i< pages.size();i++) {
                            PdfRenderState meta = pages.get(i);
                            String path = meta.title;
                            File temp = new File(path);
                            if (!temp.exists()) continue;
                            String fp = temp.getParent();
                            String[] parts = temp.getName().split("_");
                            String p = parts[1];
                            ArrayList<Integer> pageInt = new ArrayList<>();
                            // The old number's position in pageNumbers, plus one, is the 1-based
                            // page in the source PDF. If pageNumbers is ["0","1","2"] and the page
                            // now first has number "2", page 3 is copied first.
                            pageInt.add(pageNumbers.indexOf(p)+1);
                            Log.e("add page index", pageNumbers.indexOf(p)+1+" ");
                            // A fresh reader opens the unchanged source for each page; the source
                            // is replaced only after the writer closes.
                            PdfReader reader = new PdfReader(source.getPath());
                            reader.selectPages(pageInt);
                            writer.addDocument(reader);
                            reader.close();

                            // A file already numbered with its new position keeps its name;
                            // otherwise "1700_2_1.jpg" at position 0 becomes "1700_0_1.jpg".
                            if (i == Integer.parseInt(p)) continue;
                            String newName = parts[0]+"_"+i+"_"+parts[2];
                            String newPath = fp+"/"+newName;
                            renames.add(new File[]{temp, new File(newPath)});
                        }
                        writer.close();
                        document.close();

                        // Only now is the old PDF deleted and temp.pdf moved into its place.
                        source.delete();
                        tempFile.renameTo(source);

                        // Renames go through a ".tmp" step, so swapping two pages never renames a
                        // file onto a name that another page still holds.
                        for (File[] r : renames) {
                            File staged = new File(r[0].getPath() + ".tmp");
                            r[0].renameTo(staged);
                            r[0] = staged;
                        }
                        for (File[] r : renames) {
                            r[0].renameTo(r[1]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        saved = false;
                    }


                }
                // RESULT_OK is returned only when the rebuild did not throw.
                setResult(saved ? RESULT_OK : RESULT_CANCELED);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
