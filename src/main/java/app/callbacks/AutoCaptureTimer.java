/*
 * Counts down towards an automatic photo on the camera preview, drawing fill progress on its
 * shutter button at each tick. When time runs out it sets the flash and takes the picture, unless
 * the preview is paused or already busy. It reads and writes the preview's public fields directly
 * (retryCount, isbusy, istakeing, cropEnabled, captureTimerRunning), so those are state shared
 * with Activity_CameraPreview.
 */
package app.callbacks;

import android.hardware.Camera;
import android.os.CountDownTimer;
import android.util.Log;

import com.example.faxtest.Activity_CameraPreview;

import java.util.List;

public final class AutoCaptureTimer extends CountDownTimer {

  public final Activity_CameraPreview preview;

  public AutoCaptureTimer(Activity_CameraPreview preview, long millisInFuture) {
    // The 10 ms tick interval makes onTick, and so the progress drawing, run many times a second.
    super(millisInFuture, 10);
    this.preview = preview;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // retryCount holds the remaining time in whole seconds, rounded: 1400 ms left gives 1.
    if (Math.round(millisUntilFinished / 1000f) != preview.retryCount) {
      preview.retryCount = Math.round(millisUntilFinished / 1000f);
    }
    // Progress assumes a 1200 ms span: with 300 ms left it draws (1200 - 300) / 1200 = 0.75.
    preview.shutterButton.setSearchProgress(true, (1200.0f - millisUntilFinished) / 1200.0f);
    int retry = preview.retryCount;
  }

  @Override
  public void onFinish() {

    Log.e("auto timer",preview.paused+"");
    // An early return here skips the full progress and the captureTimerRunning reset at the end.
    if(preview.paused){
      return;
    }

    if (!preview.isbusy) {
      preview.cropEnabled = true;
      try {
        if (preview.captureTimer != null) {
          preview.captureTimer.cancel();
        }
        preview.isbusy = true;
        preview.istakeing = true;
        Log.e("autoCapture taking", preview.istakeing + ">>>>>>>>>>>");
        Camera.Parameters parameters = preview.camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null) {
          if (preview.isflashon) {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
              parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
          } else {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
              parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
          }
        }
        preview.camera.setParameters(parameters);
        if(!preview.paused) {
          // The JPEG goes to preview.jpegCallback, and then the per-frame preview callback is
          // removed.
          preview.camera.takePicture(null, null, preview.jpegCallback);
          preview.camera.setPreviewCallback(null);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    preview.shutterButton.setSearchProgress(true, 1.0f);
    preview.captureTimerRunning = false;
  }
}
