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

/**
 * Runs on a worker thread for one camera preview frame. It finds the document corners and hands
 * the drawing and auto-capture decisions to the UI thread.
 */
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
            // Frames that arrive while capturing or paused are dropped, and frameProcessing is
            // left as it was.
            if (this.preview.istakeing) {
                return;
            }
            if (this.preview.paused) {
                return;
            }
            // Cleared again once the UI work is posted, and in the catch block, so one failing
            // frame does not block later ones.
            this.preview.frameProcessing = true;
            Camera.Size previewSize = this.preview.lastCamera.getParameters().getPreviewSize();
            // The frame buffer is read as NV21 at the camera's current preview size. Any failure
            // from here on is handled by the catch block below.
            YuvImage yuvImage = new YuvImage(this.preview.frameData, ImageFormat.NV21, previewSize.width, previewSize.height, null);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 80, byteArrayOutputStream);
            final Bitmap decodeByteArray = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
            byteArrayOutputStream.close();
            // The millisecond timestamp gives each temp file its own name, e.g.
            // 20240101093015123.temp.
            String format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Timestamp(System.currentTimeMillis()));
            final File file = new File(this.preview.photoDir.getPath() + "/" + format + ".temp");
            OutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            final Bitmap limitSize = BitmapUtils.limitSize(decodeByteArray);
            Activity_CameraPreview activity_CameraPreview = this.preview.context;
            ImageFilterChain imageFilterChain = new ImageFilterChain(activity_CameraPreview);
            imageFilterChain.setFilter(new FilterParams(4));
            Bitmap filteredBitmap = imageFilterChain.getFilteredBitmap(limitSize);
            final Bitmap detectEdges = new EdgeDetector(this.preview).detectEdges(limitSize);
            detectEdges.compress(Bitmap.CompressFormat.JPEG, 85, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // Only the first 8 values are used below, read as four (x, y) corner pairs.
            final int[] ImgFunInt = LibImgFun.ImgFunInt(file.getPath());
            // decodeByteArray is not recycled here because the UI callback still reads its width
            // and height.
            limitSize.recycle();
            filteredBitmap.recycle();
            detectEdges.recycle();
            file.delete();
            // All view and detection-state changes happen on the UI thread.
            this.preview.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Objects.requireNonNull(preview);
                    // scale the detected corners by frame width / 250
                    float width = ((float) decodeByteArray.getWidth()) / 250.0f;
                    // For a 1000 px wide frame the factor is 4.0, so a value of 50 becomes 200.
                    // Casting back to int drops any fraction.
                    for (int i = 0; i < 8; i++) {
                        ImgFunInt[i] = (int) (((float) ImgFunInt[i]) * width);
                    }
                    Path path = new Path();
                    float height = (float) decodeByteArray.getHeight();
                    float width2 = (float) decodeByteArray.getWidth();
                    // corners are rotated by 90 degrees into the preview orientation
                    path.moveTo(height - ((float) ImgFunInt[1]), (float) ImgFunInt[0]);
                    // Each corner maps to (height - y, x). With height 720, the corner (100, 50)
                    // becomes (670, 100).
                    path.lineTo(height - ((float) ImgFunInt[3]), (float) ImgFunInt[2]);
                    path.lineTo(height - ((float) ImgFunInt[5]), (float) ImgFunInt[4]);
                    path.lineTo(height - ((float) ImgFunInt[7]), (float) ImgFunInt[6]);
                    // Holds the same rotated corners as x, y pairs, starting from the fourth
                    // corner: 4, 1, 2, 3.
                    int[] iArr = new int[]{(int) (height - ((float) ImgFunInt[7])), ImgFunInt[6], (int) (height - ((float) ImgFunInt[1])), ImgFunInt[0], (int) (height - ((float) ImgFunInt[3])), ImgFunInt[2], (int) (height - ((float) ImgFunInt[5])), ImgFunInt[4]};
                    path.close();
                    // The shape's size is the rotated frame: height wide and width2 tall.
                    PathShape pathShape = new PathShape(path, height, width2);
                    Paint paint = new Paint();
                    Paint paint2 = new Paint();
                    // The fill uses the stroke colour at alpha 77 of 255, about 30 percent.
                    int argb = Color.argb(77, 1, 126, 225);
                    int rgb = Color.rgb(1, 126, 225);
                    paint.setColor(argb);
                    paint2.setColor(rgb);
                    paint.setAntiAlias(true);
                    paint2.setStrokeWidth(AppUtils.dpToPx(preview.context, 2.0f));
                    // paused is checked again because it may have changed between posting and
                    // running.
                    if (!preview.paused) {
                        // Edge angles are in degrees, with y negated, in the range -90 to 90. A
                        // vertical edge divides by zero and gives plus or minus 90. Two identical
                        // corners give NaN, which fails every <= test below.
                        double d1 = Math.atan(((double) (-(iArr[3] - iArr[1]))) / ((double) (iArr[2] - iArr[0]))) * 180.0d / 3.1415927410125732d;
                        double d2 = Math.atan(((double) (-(iArr[5] - iArr[7]))) / ((double) (iArr[4] - iArr[6]))) * 180.0d / 3.1415927410125732d;
                        double d3 = Math.atan(((double) (-(iArr[7] - iArr[1]))) / ((double) (iArr[6] - iArr[0]))) * 180.0d / 3.1415927410125732d;
                        double d4 = Math.atan(((double) (-(iArr[5] - iArr[3]))) / ((double) (iArr[4] - iArr[2]))) * 180.0d / 3.1415927410125732d;
                        boolean z;
                        // the corners must be in order and keep clear of the frame edges
                        if (iArr[0] < iArr[2] && iArr[1] < iArr[7] && iArr[3] < iArr[5] && iArr[4] > iArr[6]
                                && !(iArr[0] / height < 0.03) && !(iArr[2] / height > 0.97) && !(iArr[1] / width2 < 0.03)
                                && !(iArr[3] / width2 < 0.03) && !(iArr[6] / height < 0.03) && !(iArr[4] / height > 0.97)
                                && !(iArr[7] / width2 > 0.97) && !(iArr[5] / width2 > 0.97)) {
                            // opposite edges must be roughly parallel
                            double abs = Math.abs(d1 - d2);
                            // Tolerances: one pair of opposite edges must be within 13 degrees of
                            // each other. The other pair's absolute angles must be within 18
                            // degrees.
                            double d5 = 13;
                            if (!(abs <= d5) || !(Math.abs(Math.abs(d3) - Math.abs(d4)) <= 18)) {
                                // Second test swaps the tolerances between the two edge pairs.
                                double d6 = Math.atan(((double) (-(iArr[5] - iArr[3]))) / ((double) (iArr[4] - iArr[2]))) * 180.0d / 3.1415927410125732d;
                                double d7 = Math.atan(((double) (-(iArr[7] - iArr[1]))) / ((double) (iArr[6] - iArr[0]))) * 180.0d / 3.1415927410125732d;
                                double d8 = Math.atan(((double) (-(iArr[1] - iArr[3]))) / ((double) (iArr[0] - iArr[2]))) * 180.0d / 3.1415927410125732d;
                                double d9 = Math.atan(((double) (-(iArr[7] - iArr[5]))) / ((double) (iArr[6] - iArr[4]))) * 180.0d / 3.1415927410125732d;
                                if (!(Math.abs(d6 - d7) <= d5) || !(Math.abs(Math.abs(d8) - Math.abs(d9)) <= 18)) {
                                    z = false;
                                } else {
                                    z = true;
                                }
                            } else {
                                z = true;
                            }
                        } else {
                            z = false;
                        }
                        // Cleared on every frame so only the latest outline is drawn.
                        preview.focusView.clearShapes();
                        preview.focusView.invalidate();
                        if (preview.autoCut) {
                            preview.tipText.setVisibility(View.VISIBLE);
                        } else {
                            preview.tipText.setVisibility(View.GONE);
                        }
                        // Zero means "not set". On a failing frame this records when failures
                        // began, and a success clears it.
                        if (preview.preTime == 0L) {
                            preview.preTime = System.currentTimeMillis();
                        }
                        if (z) {
                            preview.preTime = 0L;
                            // average with the previous corners; a large jump restarts the detection
                            boolean moved;
                            // The buffer counts as empty when entries 0 and 2 are both zero. It is
                            // then seeded with the current corners.
                            if (preview.cornerBuffer[0] != preview.cornerBuffer[2] || preview.cornerBuffer[0] != 0) {
                                int differentCount = 0;
                                for (int i2 = 0; i2 < preview.cornerBuffer.length; i2++) {
                                    // Integer running average. Old 100 and new 120 give 110, which
                                    // is still 10 off, so that coordinate counts as different. In
                                    // practice a gap above about 12 px counts.
                                    preview.cornerBuffer[i2] = (preview.cornerBuffer[i2] + iArr[i2]) / 2;
                                    if (((float) Math.abs(preview.cornerBuffer[i2] - iArr[i2])) > 6.0f) {
                                        differentCount++;
                                    }
                                }
                                // Five or more of the eight coordinates differing counts as a
                                // move.
                                if (differentCount > 4) {
                                    preview.cornerBuffer = iArr;
                                    moved = true;
                                } else {
                                    moved = false;
                                }
                            } else {
                                preview.cornerBuffer = iArr;
                                moved = false;
                            }
                            if (moved) {
                                preview.resetCaptureState();
                                preview.cornerBuffer = new int[8];
                                preview.tipText.setText(preview.getResources().getString(R.string.lookfordocumennt));
                            } else {
                                // The 1200 ms capture timer is started only once per stable run,
                                // and never while a capture is in progress.
                                if (!preview.captureTimerRunning) {
                                    preview.tipText.setText(preview.getResources().getString(R.string.finddocument));
                                    if (!preview.istakeing) {
                                        preview.captureTimerRunning = true;
                                        preview.retryCount = 0;
                                        preview.captureTimer = new AutoCaptureTimer(preview, 1200L);
                                        preview.captureTimer.start();
                                    }
                                }
                                preview.focusView.clearShapes();
                                ShapeDrawView focusView = preview.focusView;
                                // ShapeEntry is an inner class, so it is created through the
                                // focusView instance.
                                ShapeDrawView.ShapeEntry shapeEntry = focusView.new ShapeEntry(pathShape, paint, paint2);
                                focusView.shapes.add(shapeEntry);
                                preview.focusView.invalidate();
                            }
                        } else {
                            // If detection keeps failing for more than 3 s, the tip changes. After
                            // 2 s more, both timestamps reset. Failing from t=0 shows the message
                            // at 3 s and restarts the cycle at about 5 s.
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
                            // A failing frame clears the averaging buffer, so the next detection
                            // starts fresh.
                            preview.cornerBuffer = new int[8];
                            preview.resetCaptureState();
                        }
                    }
                }
            });
            // Cleared once the UI work is posted, not once it has run.
            this.preview.frameProcessing = false;
        } catch (Exception e) {
            // Any exception only drops this frame.
            this.preview.frameProcessing = false;
        }
    }
}
