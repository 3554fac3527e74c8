package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import com.example.faxtest.MyApplication;

import app.util.AppUtils;
import app.util.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Utility methods for bitmap conversion, resizing, and file-based loading.
 */
public final class BitmapUtils {

    // Saves a bitmap as a JPEG to a timestamped temp file in <dir>/temp/.
    public static File saveToTempFile(Bitmap bitmap, String dir) {
        File fileDir = new File(dir + "/temp");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // Names have millisecond resolution and no extension, so two saves in the same millisecond
        // share one file and the later one replaces it.
        String filename = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(timestamp);
        File scrFile = new File(fileDir, filename);

        if (scrFile.exists()) {
            scrFile.delete();
        }

        FileOutputStream out = null;
        try {
            scrFile.createNewFile();
            out = new FileOutputStream(scrFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.flush();
            out.close();
            return scrFile;
        } catch (IOException e) {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e1) {
                    // ignored
                }
            }
        }
        // Returned only after an IOException; the temp directory may already have been created.
        return null;
    }

    // Scales the bitmap proportionally to fit within A4-ish page dimensions and centres it on a white canvas.
    public static Bitmap fitToPage(Context context, Bitmap bitmap) {
        // For example, a 1080 px screen at 3x density gives 1080 - 144 = 936 px width and
        // (int)(936 * 1.414) = 1323 px height.
        int width = MyApplication.screenWidth - AppUtils.dpToPx(context, 48.0f);
        int height = (int) (width * 1.414);  // maintain A4 portrait ratio

        // RGB_565 has no alpha, so transparent source areas end up white after the fill below.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);

        int currentHeight = bitmap.getHeight();
        int currentWidth = bitmap.getWidth();
        // The extra 0.5 keeps the scaled size just under the page. A 2000x1000 source on 936x1323
        // gives 936 / 2000.5 ≈ 0.468, which is about 935x467. Smaller sources are enlarged.
        float scale = Math.min(width / (0.5f + currentWidth), height / (0.5f + currentHeight));

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, currentWidth, currentHeight, matrix, false);

        // The +1 rounds odd margins up. For 935x467 the image is drawn at left (936 - 935 + 1) / 2
        // = 1 and top (1323 - 467 + 1) / 2 = 428.
        int left = (width - (int) (currentWidth * scale) + 1) / 2;
        int top  = (height - (int) (currentHeight * scale) + 1) / 2;

        canvas.drawBitmap(scaledBitmap, left, top, new Paint());
        return result;
    }

    // Computes a sample size as the smaller of the rounded height and width ratios to the requested size,
    // or 1 when the image already fits.
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // For a 1000x1600 image and a 300x400 request, the ratios are round(4.0) = 4 and
            // round(3.33) = 3, so 3 is used. When only one side is too big the other ratio can
            // round to 0, and the decoder treats values of 1 or less as 1.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    // Decodes a bitmap from a file path with orientation correction, downsampling to a target size.
    public static Bitmap decodeSampledFile(String imgPath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight and returns no bitmap.
        BitmapFactory.decodeFile(imgPath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        Bitmap result = null;
        try {
            result = BitmapFactory.decodeFile(imgPath, options);
            // On any exception the method returns whatever result holds: null if decoding failed,
            // or the unrotated bitmap if only the rotation failed.
            int angle = ImageUtils.getRotationFromPath(imgPath);
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, false);
        } catch (Exception e) {
            Log.e("ERRO", e.toString());
        }
        return result;
    }

    // Decodes a bitmap from a file at a fixed reduced size and applies the rotation reported for the file.
    public static Bitmap decodeFileRotated(String imgPath) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);

            options.inSampleSize = calculateInSampleSize(options, 300, 400);
            options.inJustDecodeBounds = false;
            Bitmap result = BitmapFactory.decodeStream(
                    new FileInputStream(new File(imgPath)), null, options);

            int angle = ImageUtils.getRotationFromPath(imgPath);
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // Any failure, including a missing file, yields null.
            return Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Opens a ContentResolver URI in two passes (bounds + decode) and applies the rotation reported for it.
    public static Bitmap decodeUri(Context context, Uri mUri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream ims1 = context.getContentResolver().openInputStream(mUri);
            // A content stream cannot be rewound, so each pass opens the URI again.
            BitmapFactory.decodeStream(ims1, new Rect(), options);
            ims1.close();

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;

            InputStream ims2 = context.getContentResolver().openInputStream(mUri);
            Bitmap result = BitmapFactory.decodeStream(ims2, null, options);
            ims2.close();

            int angle = ImageUtils.getRotation(context, mUri);
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Decodes only the bounds of an image file and returns [width, height].
    public static ArrayList<Integer> getImageSize(String imgPath) {
        final ArrayList<Integer> result = new ArrayList<>();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        // Index 0 is width and index 1 is height. Both are -1 when the file cannot be decoded.
        result.add(options.outWidth);
        result.add(options.outHeight);
        return result;
    }

    // Scales a bitmap to a width of 250 px when either dimension is at least 250 px.
    public static Bitmap limitSize(Bitmap bitmap) {
        final int height = bitmap.getHeight();
        final int width = bitmap.getWidth();
        if (height < 250 && width < 250) {
            return bitmap;
        } else {
            // Only the width sets the scale, so 1000x500 becomes 250x125, while 100x600 becomes
            // 250x1500.
            float scale = 250.0f / width;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
    }

    // Scales a bitmap uniformly by the smaller of its width and height scale factors to fit the screen.
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        float scaleY = (float) MyApplication.screenHeight / height;
        float scaleX = (float) MyApplication.screenWidth / width;
        if (scaleY > scaleX) scaleY = scaleX;
        if (!(scaleY > 0)) return bitmap;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleY, scaleY);
        if (height > 0 && width > 0) {
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return null;
    }
}
