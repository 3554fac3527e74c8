/*
 * Runs document edge detection on one camera preview frame and feeds the result into the preview
 * activity's auto-capture state. The worker part turns the NV21 frame into a bitmap, size-limits
 * and edge-filters it, and writes the edge image to a temporary JPEG. LibImgFun.ImgFunInt reads
 * that JPEG and returns eight corner values, then the file is deleted. A UI-thread runnable scales
 * and rotates the corners and tests whether they form a plausible quadrilateral. It smooths them
 * against preview.cornerBuffer, draws the outline on focusView, and starts an AutoCaptureTimer
 * once a stable shape is seen, while preTime and lastTime pace the hint text during misses.
 */
package com.example.faxtest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.shapes.PathShape;
import android.hardware.Camera;
import android.view.View;

import com.appxy.tinyfax.R;
import com.appxy.tools.LibImgFun;

import app.callbacks.AutoCaptureTimer;
import app.crop.BitmapUtils;
import app.dragview.ShapeDrawView;
import filters.FilterParams;
import app.filter.ImageFilterChain;
import app.util.AppUtils;
import app.util.EdgeDetector;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

public final class FrameDetectTask implements Runnable {
    public final Activity_CameraPreview preview;
    public final int frameIndex;

    public FrameDetectTask(Activity_CameraPreview activity_CameraPreview, int i) {
        this.preview = activity_CameraPreview;
        this.frameIndex = i;
    }

    @Override
    public final void run() {
        try {
            // Frames are dropped while a picture is being taken or the preview is paused;
            // frameProcessing is left untouched in that case.
            if (this.preview.istakeing) {
                return;
            }
            if (this.preview.paused) {
                return;
            }
            // frameProcessing is cleared as soon as the UI runnable is posted, not after it runs.
            // The catch block also clears it, so an exception does not leave it set.
            this.preview.frameProcessing = true;
            Camera.Size previewSize = this.preview.lastCamera.getParameters().getPreviewSize();
            // The raw preview bytes are read as an NV21 image of the camera's current preview
            // size. The whole image is compressed to JPEG at quality 80 and decoded into frame.
            YuvImage yuvImage = new YuvImage(this.preview.frameData, ImageFormat.NV21, previewSize.width, previewSize.height, null);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 80, byteArrayOutputStream);
            final Bitmap frame = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
            byteArrayOutputStream.close();
            String format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Timestamp(System.currentTimeMillis()));
            // The temp file is named by the current time, to the millisecond, inside the preview's
            // photo directory. It only hands the edge image to the native corner finder.
            final File file = new File(this.preview.photoDir.getPath() + "/" + format + ".temp");
            OutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            final Bitmap scaled = BitmapUtils.limitSize(frame);
            Activity_CameraPreview activity_CameraPreview = this.preview.context;
            ImageFilterChain imageFilterChain = new ImageFilterChain(activity_CameraPreview);
            imageFilterChain.setFilter(new FilterParams(4));
            Bitmap filteredBitmap = imageFilterChain.getFilteredBitmap(scaled);
            final Bitmap edges = new EdgeDetector(this.preview).detectEdges(scaled);
            edges.compress(Bitmap.CompressFormat.JPEG, 85, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // The corner finder reads the file by its path, so the stream must be flushed and
            // closed before this call. The eight values are used below as four x,y pairs.
            final int[] corners = LibImgFun.ImgFunInt(file.getPath());
            // frame is not recycled here because the UI callback still reads its width
            // and height.
            scaled.recycle();
            filteredBitmap.recycle();
            edges.recycle();
            file.delete();
            this.preview.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Objects.requireNonNull(preview);
                    // scale the detected corners by frame width / 250
                    float scale = ((float) frame.getWidth()) / 250.0f;
                    // With a 1000-pixel-wide frame the factor is 4, so a corner value of 50
                    // becomes 200.
                    for (int i = 0; i < 8; i++) {
                        corners[i] = (int) (((float) corners[i]) * scale);
                    }
                    Path path = new Path();
                    float height = (float) frame.getHeight();
                    float width = (float) frame.getWidth();
                    // corners are rotated by 90 degrees into the preview orientation
                    path.moveTo(height - ((float) corners[1]), (float) corners[0]);
                    path.lineTo(height - ((float) corners[3]), (float) corners[2]);
                    path.lineTo(height - ((float) corners[5]), (float) corners[4]);
                    path.lineTo(height - ((float) corners[7]), (float) corners[6]);
                    // rotated holds the same four rotated points, but starts from the fourth
                    // corner (indices 7 and 6) and then lists the first three. So rotated[0..1] is
                    // the fourth point and rotated[6..7] is the third, and the order checks below
                    // rely on this layout. Each point (x, y) maps to (height - y, x): with a
                    // 720-pixel-high frame, (100, 50) becomes (670, 100).
                    int[] rotated = new int[]{(int) (height - ((float) corners[7])), corners[6], (int) (height - ((float) corners[1])), corners[0], (int) (height - ((float) corners[3])), corners[2], (int) (height - ((float) corners[5])), corners[4]};
                    path.close();
                    // The shape's size is the rotated frame: height wide and width tall.
                    PathShape pathShape = new PathShape(path, height, width);
                    Paint paint = new Paint();
                    Paint paint2 = new Paint();
                    int argb = Color.argb(77, 1, 126, 225);
                    int rgb = Color.rgb(1, 126, 225);
                    paint.setColor(argb);
                    paint2.setColor(rgb);
                    paint.setAntiAlias(true);
                    paint2.setStrokeWidth(AppUtils.dpToPx(preview.context, 2.0f));
                    if (!preview.paused) {
                        // Each angle is atan(-dy/dx) in degrees for one edge. A vertical edge has
                        // dx 0 and an infinite ratio, so atan returns ±90 without throwing. A
                        // zero-length edge gives NaN, which fails every <= test below and rejects
                        // the shape.
                        double topAngle = Math.atan(((double) (-(rotated[3] - rotated[1]))) / ((double) (rotated[2] - rotated[0]))) * 180.0d / 3.1415927410125732d;
                        double bottomAngle = Math.atan(((double) (-(rotated[5] - rotated[7]))) / ((double) (rotated[4] - rotated[6]))) * 180.0d / 3.1415927410125732d;
                        double leftAngle = Math.atan(((double) (-(rotated[7] - rotated[1]))) / ((double) (rotated[6] - rotated[0]))) * 180.0d / 3.1415927410125732d;
                        double rightAngle = Math.atan(((double) (-(rotated[5] - rotated[3]))) / ((double) (rotated[4] - rotated[2]))) * 180.0d / 3.1415927410125732d;
                        // The margin is 3% of the rotated size: x values are divided by height and
                        // y values by width. With a 720-high frame, any x below 21.6 or above
                        // 698.4 is rejected.
                        boolean found;
                        // the corners must be in order and keep clear of the frame edges
                        if (rotated[0] < rotated[2] && rotated[1] < rotated[7] && rotated[3] < rotated[5] && rotated[4] > rotated[6]
                                && !(rotated[0] / height < 0.03) && !(rotated[2] / height > 0.97) && !(rotated[1] / width < 0.03)
                                && !(rotated[3] / width < 0.03) && !(rotated[6] / height < 0.03) && !(rotated[4] / height > 0.97)
                                && !(rotated[7] / width > 0.97) && !(rotated[5] / width > 0.97)) {
                            // opposite edges must be roughly parallel
                            double topBottomDiff = Math.abs(topAngle - bottomAngle);
                            // In the first pairing, the top and bottom angles may differ by up to
                            // 13 degrees, while the left and right pair only compares absolute
                            // angles within 18.
                            double maxParallelDiff = 13;
                            if (!(topBottomDiff <= maxParallelDiff) || !(Math.abs(Math.abs(leftAngle) - Math.abs(rightAngle)) <= 18)) {
                                // When the first pairing fails, the test is retried with the roles
                                // swapped: left and right must agree within 13 degrees, and the
                                // absolute top and bottom angles within 18.
                                double rightAngleAgain = Math.atan(((double) (-(rotated[5] - rotated[3]))) / ((double) (rotated[4] - rotated[2]))) * 180.0d / 3.1415927410125732d;
                                double leftAngleAgain = Math.atan(((double) (-(rotated[7] - rotated[1]))) / ((double) (rotated[6] - rotated[0]))) * 180.0d / 3.1415927410125732d;
                                double topAngleAgain = Math.atan(((double) (-(rotated[1] - rotated[3]))) / ((double) (rotated[0] - rotated[2]))) * 180.0d / 3.1415927410125732d;
                                double bottomAngleAgain = Math.atan(((double) (-(rotated[7] - rotated[5]))) / ((double) (rotated[6] - rotated[4]))) * 180.0d / 3.1415927410125732d;
                                if (!(Math.abs(rightAngleAgain - leftAngleAgain) <= maxParallelDiff) || !(Math.abs(Math.abs(topAngleAgain) - Math.abs(bottomAngleAgain)) <= 18)) {
                                    found = false;
                                } else {
                                    found = true;
                                }
                            } else {
                                found = true;
                            }
                        } else {
                            found = false;
                        }
                        // The outline is cleared on every processed frame and is redrawn below
                        // only for a stable shape, so a rejected or moved frame removes it.
                        preview.focusView.clearShapes();
                        preview.focusView.invalidate();
                        if (preview.autoCut) {
                            preview.tipText.setVisibility(View.VISIBLE);
                        } else {
                            preview.tipText.setVisibility(View.GONE);
                        }
                        // preTime marks when the current run of misses began. It is set once here
                        // and reset to 0 by any found frame.
                        if (preview.preTime == 0L) {
                            preview.preTime = System.currentTimeMillis();
                        }
                        if (found) {
                            preview.preTime = 0L;
                            // average with the previous corners; a large jump restarts the detection
                            boolean moved;
                            // The buffer counts as empty when entries 0 and 2 are both 0, as right
                            // after a reset to new int[8]. The first found frame then just stores
                            // its corners.
                            if (preview.cornerBuffer[0] != preview.cornerBuffer[2] || preview.cornerBuffer[0] != 0) {
                                int differentCount = 0;
                                for (int i2 = 0; i2 < preview.cornerBuffer.length; i2++) {
                                    // Integer averaging: an old 100 and a new 130 give 115, which
                                    // is 15 from the new value and counts as different. Jumps of
                                    // under about 13 pixels stay within 6 and do not count.
                                    preview.cornerBuffer[i2] = (preview.cornerBuffer[i2] + rotated[i2]) / 2;
                                    if (((float) Math.abs(preview.cornerBuffer[i2] - rotated[i2])) > 6.0f) {
                                        differentCount++;
                                    }
                                }
                                // More than four of the eight values jumping counts as movement.
                                // The capture state is reset, the buffer is cleared and the search
                                // hint is shown instead of the outline.
                                if (differentCount > 4) {
                                    preview.cornerBuffer = rotated;
                                    moved = true;
                                } else {
                                    moved = false;
                                }
                            } else {
                                preview.cornerBuffer = rotated;
                                moved = false;
                            }
                            if (moved) {
                                preview.resetCaptureState();
                                preview.cornerBuffer = new int[8];
                                preview.tipText.setText(preview.getResources().getString(R.string.lookfordocumennt));
                            } else {
                                // The timer is started once per stable run. While
                                // captureTimerRunning is set, later stable frames only redraw the
                                // outline.
                                if (!preview.captureTimerRunning) {
                                    preview.tipText.setText(preview.getResources().getString(R.string.finddocument));
                                    if (!preview.istakeing) {
                                        preview.captureTimerRunning = true;
                                        preview.retryCount = 0;
                                        // Auto-capture waits 1200 ms on this timer, and retryCount
                                        // is reset on each new start.
                                        preview.captureTimer = new AutoCaptureTimer(preview, 1200L);
                                        preview.captureTimer.start();
                                    }
                                }
                                preview.focusView.clearShapes();
                                ShapeDrawView focusView = preview.focusView;
                                ShapeDrawView.ShapeEntry shapeEntry = focusView.new ShapeEntry(pathShape, paint, paint2);
                                focusView.shapes.add(shapeEntry);
                                preview.focusView.invalidate();
                            }
                        } else {
                            // After 3 s of misses, the movecllear hint shows and lastTime opens a
                            // 2 s window. When that window ends, both stamps reset, so the next
                            // miss restarts the 3 s count and the search hint returns.
                            if (System.currentTimeMillis() - preview.preTime > 3000L) {
                                preview.tipText.setText(preview.getResources().getString(R.string.movecllear));
                                if (preview.lastTime == 0L) {
                                    preview.lastTime = System.currentTimeMillis();
                                }
                                if (System.currentTimeMillis() - preview.lastTime > 2000L) {
                                    preview.preTime = 0L;
                                    preview.lastTime = 0L;
                                }
                            } else {
                                preview.tipText.setText(preview.getResources().getString(R.string.lookfordocumennt));
                            }
                            // A missed frame also drops the smoothed corners and the capture
                            // state, so stability has to be rebuilt from the next found frame.
                            preview.cornerBuffer = new int[8];
                            preview.resetCaptureState();
                        }
                    }
                }
            });
            this.preview.frameProcessing = false;
        } catch (Exception e) {
            this.preview.frameProcessing = false;
        }
    }
}
