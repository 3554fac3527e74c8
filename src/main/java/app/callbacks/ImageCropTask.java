/*
 * Processes one captured JPEG: it decodes the image, shrinks it to a pixel budget set by the
 * device's large memory class, and turns landscape results upright. It then runs an edge image
 * through the native LibImgFun routine to get corner points. Results go into the preview's app
 * object, with a perspective crop when cropEnabled is set, and a message with what = 5 is posted
 * to the preview's handler afterwards. Work happens only while preview.captureThread exists and is
 * not interrupted.
 */
package app.callbacks;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.util.Log;

import com.appxy.tools.LibImgFun;
import com.example.faxtest.Activity_CameraPreview;

import app.crop.BitmapUtils;
import app.util.EdgeDetector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class ImageCropTask implements Runnable {

  public final Activity_CameraPreview preview;
  public final byte[] data;

  public ImageCropTask(Activity_CameraPreview preview, byte[] data) {
    this.preview = preview;
    this.data = data;
  }

  @SuppressLint("NewApi")
  @Override
  public void run() {
    if (preview.captureThread != null && !preview.captureThread.isInterrupted()) {
        try {
          ActivityManager activityManager = (ActivityManager) preview.context.getSystemService(Context.ACTIVITY_SERVICE);
          int memoryClass = activityManager.getLargeMemoryClass();
          ArrayList<String> pendingFiles = Activity_CameraPreview.pendingFiles;
          // pixel budget derived from the memory class, capped at 8 megapixels
          int maxImageSize = 130000 * memoryClass / 8;
          if (maxImageSize > 8000000) {
            maxImageSize = 8000000;
          }
          Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
          float scaleFactor = 1.0f;
          int pixelCount = bitmap.getWidth() * bitmap.getHeight();
          if (pixelCount >= maxImageSize) {
            // Scaling both sides by the square root keeps the area within budget. For 4000 x 3000
            // = 12,000,000 pixels against 4,160,000, the factor is about 0.589, giving roughly
            // 2354 x 1766.
            scaleFactor = (float) Math.sqrt(maxImageSize / (float) pixelCount);
          }
          if (scaleFactor < 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
          }
          // A landscape bitmap is rotated 90 degrees, so later steps always see a width no greater
          // than the height.
          if (bitmap.getWidth() > bitmap.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
          }
          Timestamp timestamp = new Timestamp(System.currentTimeMillis());
          DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
          String timeLabel = dateFormat.format(timestamp);
          // The millisecond timestamp names the temporary file that the native routine reads; the
          // file is deleted once the points are obtained.
          File tempFile = new File(preview.photoDir.getPath() + "/" + timeLabel + ".temp");
          OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
          Bitmap resizedBitmap = BitmapUtils.limitSize(bitmap);
          EdgeDetector edgeExtractor = new EdgeDetector(preview);
          Bitmap edgeBitmap = edgeExtractor.detectEdges(resizedBitmap);
          edgeBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
          outputStream.flush();
          outputStream.close();
          // ImgFunInt takes a file path rather than a bitmap, so the edge image is written and the
          // stream closed before this call.
          int[] points = LibImgFun.ImgFunInt(tempFile.getPath());
          preview.app.setData(points);

          Log.e("单排", preview.cropEnabled + " ");

          if (preview.cropEnabled) {
            preview.app.placeholder = bitmap;
            preview.app.pixels = points;

            // points are relative to a 250 px wide image
            float ratio = bitmap.getWidth() / 250.0f;
            int[] scaledPoints = new int[8];
            // With a 1500 px wide bitmap the ratio is 6, so a point value of 40 becomes 240. Only
            // the first eight values are scaled and passed to perspectiveCrop.
            for (int i = 0; i < scaledPoints.length; i++) {
              scaledPoints[i] = (int) (points[i] * ratio);
            }
            Log.e("crop data>>>", scaledPoints[0] + "  " + scaledPoints[1] + "  " + scaledPoints[2] + "  " + scaledPoints[3]);

            Bitmap croppedBitmap = preview.perspectiveCrop(bitmap, scaledPoints);
            preview.app.thumbnail = croppedBitmap;
          } else {
            preview.app.thumbnail = bitmap;
          }

          if (tempFile.exists()) {
            tempFile.delete();
          }
          // Reached only when every step above succeeded. An IOException is only logged, while
          // other exceptions and Errors such as out-of-memory also finish the preview.
          preview.istakeing = false;
        } catch (Error e) {
          e.printStackTrace();
          preview.finish();
        } catch (IOException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
          preview.finish();
        }
    } else {
      Log.e("getCropImage2222222", "!!!!!!!!!!!!!!");
    }

    // The what = 5 message is sent after both success and caught failures, but not when the thread
    // was cleared or interrupted.
    if (preview.captureThread != null) {
      if (!preview.captureThread.isInterrupted()) {
        Message message = new Message();
        message.what = 5;
        preview.messageHandler.sendMessage(message);
      }
    }
  }
}
