/*
 * Holds static state shared across the app: the activity stack fields, and a recursive zip writer
 * with its file counter. addFilesToZip walks a folder depth first, writing an entry for each
 * directory and streaming each regular file. It bumps fileIndex after every file so a listener can
 * drive a progress display. Because the counter is static, it must be reset before each run for
 * counts to start at 1.
 */
package app.billing;

import android.app.Activity;

import app.backup.ZipProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Shared static state: the stack of open screens that BaseActivity registers in, and the file
 * counter of a backup zip run with the method that fills the zip.
 */
public final class ActivityStack {

    public static ActivityStack instance;
    public static Stack<Activity> activities;

    /** Regular files added so far in the current zip run; callers zero it before a run. */
    public static int fileIndex;

    /**
     * Adds file (a folder with everything under it, or one file) to zos. Entry names are
     * base + "/" + name, or the bare name when base is null, so a folder keeps its own name as
     * the first part of every entry. The listener hears the new fileIndex after each file.
     */
    public static void addFilesToZip(String base, File file, ZipOutputStream zos,
                                     ZipProgressListener listener) throws IOException {
        String name = base == null ? file.getName() : base + "/" + file.getName();
        if (file.isDirectory()) {
            // Example: base null and a folder docs holding a.pdf gives the entries docs/ and
            // docs/a.pdf. Directories get a trailing-slash entry but don't count toward fileIndex.
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            // listFiles returns null when the folder can't be listed; the folder's entry is then
            // kept, with nothing under it.
            if (children != null) {
                for (File child : children) {
                    addFilesToZip(name, child, zos, listener);
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        byte[] buffer = new byte[2048];
        try (InputStream in = new FileInputStream(file)) {
            int length;
            while ((length = in.read(buffer)) > 0) {
                zos.write(buffer, 0, length);
            }
        }
        zos.closeEntry();
        fileIndex++;
        if (listener != null) {
            listener.onProgress(fileIndex);
        }
    }
}
