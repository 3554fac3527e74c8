/*
 * Reads image orientation from EXIF or MediaStore and writes downscaled, rotated and enhanced
 * JPEGs into a folder. All three save methods follow one pipeline: they set a pixel budget from
 * the device's large memory class, build a Matrix with the rotation plus a uniform shrink when the
 * image is over budget, run a filtered Bitmap.createBitmap, apply ImageEnhancer.enhance, then
 * compress to JPEG at quality 80. They differ in where the source comes from and how the output is
 * named, and each returns the written file's path.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import app.filter.ImageEnhancer;

public final class ImageUtils {
    /**
     * The EXIF branches yield 0, 90, 180 or 270, while the MediaStore branch returns the stored
     * column value as is. A uri whose path is an existing file is read directly; any other uri
     * goes through the content resolver.
     */
    public static int getRotation(Context context,Uri filePath){
        String path=filePath.getPath();
        int rotation=0;
        if(path!=null && new File(path).exists()){
            try {
                ExifInterface exif = new ExifInterface(path);
                // Only the three pure rotations are mapped; mirrored or transposed orientations
                // and a missing tag leave rotation at 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        rotation=90;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        rotation=180;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        rotation=270;
                        break;
                    }
                }
            }
            catch (IOException e){
                e.printStackTrace();
            }
        }
        else {
            // Before Android N, the orientation column of the image's MediaStore row is used, in
            // degrees, and 0 when the cursor is null, empty or lacks the column.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
                String[] columns = {MediaStore.Images.ImageColumns.ORIENTATION};
                Cursor cur = context.getContentResolver().query(filePath, columns, null, null, null);
                int orientation=0;
                if (cur!=null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    int oriColumn = cur.getColumnIndex(columns[0]);
                    cur.getColumnNames();
                    if(oriColumn >= 0)
                        orientation=cur.getInt(oriColumn);
                }
                // The cursor is closed whether or not it had a row.
                if (cur!=null)
                    cur.close();
                return orientation;
            }
            else {
                // From Android N, EXIF is read from a content stream through ExifInterface's
                // InputStream constructor.
                try {
                    InputStream in=context.getContentResolver().openInputStream(filePath);
                    ExifInterface exif = new ExifInterface(in);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90: {
                            rotation=90;
                            break;
                        }
                        case ExifInterface.ORIENTATION_ROTATE_180: {
                            rotation=180;
                            break;
                        }
                        case ExifInterface.ORIENTATION_ROTATE_270: {
                            rotation=270;
                            break;
                        }
                    }
                }
                catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return rotation;
    }
    /**
     * Same EXIF mapping as getRotation, for a plain file path; a file that cannot be read gives 0.
     */
    public static int getRotationFromPath(String path){
        int rotation=0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    rotation=90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    rotation=180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    rotation=270;
                    break;
                }
            }
        }
        catch (IOException e){
            e.printStackTrace();
        }
        return rotation;
    }
    public static String saveBitmap(Context c, Bitmap imageCapture, int rotation, String path) throws IOException {
        String fileName = null;
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Pixel budget is the large memory class in MB times 130000 / 8: 256 gives 4,160,000
        // pixels, while 512 gives 8,320,000, which is capped to 8,000,000.
        int largeSize = am.getLargeMemoryClass() * 130000 / 8;
        Bitmap origBmp=imageCapture;
        Bitmap scaledBmp=null;
        int maxPx= largeSize >8000000? 8000000:largeSize;
        int pixels= origBmp.getWidth() * origBmp.getHeight();
        Matrix matrix=new Matrix();
        matrix.setRotate(rotation);
        // At or over the budget, both sides shrink by sqrt(maxPx / pixels) so the area lands near
        // maxPx: 4000x3000 with 8,000,000 gives about 0.816, roughly 3266x2449.
        if(pixels >= maxPx){
            float extraRatio=(float)Math.sqrt((float)maxPx/pixels);
            matrix.postScale(extraRatio, extraRatio);
        }
        // The result's size comes from the matrix-transformed bounds, so a 90 degree turn swaps
        // width and height; filter true smooths the resampling.
        scaledBmp=Bitmap.createBitmap(imageCapture, 0,0, imageCapture.getWidth(), imageCapture.getHeight(), matrix, true);
        // Enhancement works on the already rotated and shrunk bitmap, so it handles at most about
        // maxPx pixels.
        scaledBmp=ImageEnhancer.enhance(c, 3, scaledBmp);
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // The name is the time down to milliseconds with no extension, even though the content is
        // JPEG.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timeStr = simpleDateFormat.format(timestamp);
        File docDir=new File(path);
        if(!docDir.exists()) docDir.mkdirs();
        fileName = timeStr;
        File outFile = new File(docDir, fileName);
        // save bitmap to file
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
        scaledBmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        outputStream.flush();
        outputStream.close();
        fileName= outFile.getPath();
        return fileName;
    }
    public static String resizeAndSaveFile(Context c, String takenPhotoPath, String path) throws IOException {
        String fileName = null;
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        int largeSize = am.getLargeMemoryClass() * 130000 / 8;
        int maxPx= largeSize >8000000? 8000000:largeSize;
        // The source must decode; decodeStream returns null for undecodable data, and getWidth
        // would then throw.
        Bitmap origBmp=BitmapFactory.decodeStream(new FileInputStream(new File(takenPhotoPath)));
        Bitmap scaledBmp=null;
        int pixels= origBmp.getWidth() * origBmp.getHeight();
        Matrix matrix=new Matrix();
        if(pixels >= maxPx){
            float extraRatio=(float)Math.sqrt((float)maxPx/pixels);
            matrix.postScale(extraRatio, extraRatio);
        }
        // The photo's own EXIF rotation is baked into the pixels, because the compressed output
        // carries no orientation tag.
        int rotation=getRotationFromPath(takenPhotoPath);
        // Because the scale is uniform, rotating after scaling gives the same result as the
        // reverse order.
        matrix.postRotate(rotation);
        scaledBmp=Bitmap.createBitmap(origBmp, 0,0, origBmp.getWidth(), origBmp.getHeight(), matrix, true);
        // enhance image
        scaledBmp=ImageEnhancer.enhance(c, 3, scaledBmp);
        // save
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timeStr = simpleDateFormat.format(timestamp);
        File docDir=new File(path);
        if(!docDir.exists()) docDir.mkdirs();
        fileName = timeStr;
        File outFile = new File(docDir, fileName);
        // save bitmap to file
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
        scaledBmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        outputStream.flush();
        outputStream.close();
        fileName= outFile.getPath();
        return fileName;
    }

    /**
     * Same pipeline as saveBitmap, but it writes to the caller's fileName and replaces any
     * existing file of that name.
     */
    public static String saveRotatedBitmap(Context c, Bitmap imageCapture, int rotation, String path, String fileName) throws IOException {
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        int largeSize = am.getLargeMemoryClass() * 130000 / 8;
        Bitmap origBmp=imageCapture;
        Bitmap scaledBmp=null;
        int maxPx= largeSize >8000000? 8000000:largeSize;
        int pixels= origBmp.getWidth() * origBmp.getHeight();
        Matrix matrix=new Matrix();
        matrix.setRotate(rotation);
        if(pixels >= maxPx){
            float extraRatio=(float)Math.sqrt((float)maxPx/pixels);
            matrix.postScale(extraRatio, extraRatio);
        }
        scaledBmp=Bitmap.createBitmap(imageCapture, 0,0, imageCapture.getWidth(), imageCapture.getHeight(), matrix, true);
        scaledBmp=ImageEnhancer.enhance(c, 3, scaledBmp);
        File docDir=new File(path);
        if(!docDir.exists()) docDir.mkdirs();
        File outFile = new File(docDir, fileName);
        // save bitmap to file
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
        scaledBmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        outputStream.flush();
        outputStream.close();
        fileName= outFile.getPath();
        return fileName;
    }
}
