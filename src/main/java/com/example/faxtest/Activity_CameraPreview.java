/*
 * Camera screen that captures document photos with the android.hardware.Camera API, either one
 * shot at a time or as a batch of pages. onResume opens the camera and posts message 4, whose
 * handler adds a PreviewSurface; that surface's callbacks run configureCamera, attach the preview
 * and start it with previewCallback. With auto cut on, each preview frame is stored and, when no
 * detection is running, handed to a FrameDetectTask on a single-thread executor. A capture goes
 * from takePicture to jpegCallback. Single shots are saved and passed to ImageCropTask; continuous
 * shots are saved, optionally cropped, and appended to scannedPages on captureThread. UI updates
 * return through messageHandler message codes, while istakeing, captureThread and frameProcessing
 * keep captures and detection passes from overlapping.
 */
package com.example.faxtest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.appxy.tinyfax.R;
import com.appxy.tools.LibImgFun;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.document.EditMiltPictureActivity;
import com.example.faxtest.view.ShutterButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AppUtils;
import app.util.EdgeDetector;
import app.crop.BitmapUtils;
import app.model.PdfRenderState;
import app.dragview.ShapeDrawView;
import app.callbacks.AutoCaptureTimer;
import app.callbacks.CameraSettingsClickListener;
import app.callbacks.ImageCropTask;
import broadcast.LocalBroadcastHelper;
import app.filter.ImageEnhancer;
import permission.PermissionCompat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

/**
 * Most fields are public, and the activity instance itself is passed to ImageCropTask,
 * FrameDetectTask, RetryPermissionListener, AutoCaptureTimer-related code and the static
 * configureCamera, so these fields act as state shared with those helpers.
 */
@SuppressLint("SimpleDateFormat")
public class Activity_CameraPreview extends FragmentActivity {

	/**
	 * Set once in onCreate from the SDK level. The storage button, RetryPermissionListener and
	 * onRequestPermissionsResult all check this permission.
	 */
	public String storagePermission;
	public FirebaseAnalytics analytics;
	public ExecutorService executor;
	public ProgressBar progressBar;
	public File photoDir;
	public String fileName;
	/**
	 * Both are assigned this activity in onCreate. configureCamera reads activity.activity to
	 * reach the window manager.
	 */
	public Activity_CameraPreview activity,context;
	public PreviewSurface previewSurface;
	public RelativeLayout previewContainer,bottomBar;
	public Camera camera;
	public SharedPreferences sharedPrefs;
	public ImageView takePictureIcon,focusIndicator, light_light,danpaiIcon,lianpaiIcon,
			storageIcon,lianpaiSaveIcon,autoCutIcon,finishIcon;
	public TextView tipText;
	public ShutterButton shutterButton;
	public Button pageCountButton;
	public SharedPreferences.Editor prefsEditor;
	/**
	 * isflashon mirrors the "isflashon" preference and is applied to the camera only in
	 * takePicture and tap-to-focus. paused is set in onPause and cleared in onResume; message 4
	 * checks it so a camera opened just before pausing is released. focusLocked becomes true after
	 * a successful tap autofocus, which lets takePicture shoot without focusing again.
	 */
	public boolean isflashon = false,paused = false, focusLocked = false;
	/**
	 * onCreate seeds these with the screen's width and height swapped. configureCamera then
	 * overwrites them with the screen width and a height derived from the picture aspect ratio.
	 */
	public int cameraPreviewHeight = 0,cameraScreenWidth = 0;
	public int cameraId = 0;
	public MyApplication app;
	public boolean continuousMode = false;
	/**
	 * themeMode 1 selects the night layout and icons, which onCreate allows only below Android Q.
	 * pageIndex and parentPath come from the launching intent and are forwarded to every follow-up
	 * activity.
	 */
	public int themeMode = 0,screenHeight,pageIndex = 0;
	public float density;
	public String action,parentPath;
	public SharedPreferences prefs;
    /**
     * Static, so it outlives one activity instance. onCreate replaces it with a fresh list, and
     * onResume recreates it only if it is null. The finish button and the back-key discard dialog
     * delete every path it holds.
     */
    public static ArrayList<String> pendingFiles;
	/**
	 * Pages captured in continuous mode, appended by captureThread. Its size is shown on
	 * pageCountButton by message 6, and the list is handed to app.pageList when the batch is
	 * saved.
	 */
	public ArrayList<PdfRenderState> scannedPages;
	/**
	 * takePicture resets it to false before every shot. It then decides whether captureThread runs
	 * edge detection and which activity message 5 opens.
	 */
	public boolean cropEnabled = false;
	/**
	 * One listener serves every control, dispatching on the view id.
	 */
	public View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The auto-capture shutter. It hides the hint and clears the detected outline
				// before capturing, so a stale shape is not left drawn over the frozen preview.
				case R.id.shutter_bt:
					Log.e("istakeing>>>>>",istakeing+" ");
					tipText.setVisibility(View.GONE);
					focusIndicator.setVisibility(View.VISIBLE);
					if (focusView!=null){
						focusView.clearShapes();
						focusView.invalidate();
					}

					try{
						takePicture();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				// Only the icon and the stored preference change here. The camera receives the
				// flash mode at the next takePicture or tap-to-focus.
				case R.id.light:
					analytics.logEvent("tap_photo_shine",null);
					if (isflashon) {
						light_light.setImageResource(2131231576);
						prefsEditor.putBoolean("isflashon", false);
						prefsEditor.commit();
						isflashon = false;
					} else {
						light_light.setImageResource(2131231526);
						prefsEditor.putBoolean("isflashon", true);
						prefsEditor.commit();
						isflashon = true;
					}
					break;
				// Closing the screen deletes any pending files before finishing.
				case R.id.finish_iv:
					if (pendingFiles!=null){
						for (String relate : pendingFiles) {
							File file = new File(relate);
							if (file.exists()) {
								file.delete();
							}
						}
					}
					finish();
					break;
				case R.id.takepicture:
					try{
						takePicture();

					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				// In continuous mode jpegCallback saves each shot on a background thread and
				// resumes the preview, instead of leaving the screen after one shot.
				case R.id.lianpai:
					analytics.logEvent("tap_photo_continuous",null);
					if (themeMode == 1){
						lianpaiIcon.setImageResource(2131231568);
						danpaiIcon.setImageResource(2131231655);
					}else {
						lianpaiIcon.setImageResource(2131231568);
						danpaiIcon.setImageResource(2131231654);
					}

					showToast(Activity_CameraPreview.this,getString(R.string.lianpai),1000);
					continuousMode = true;
					break;
				// Returning to single mode hides the page counter, though pages already in
				// scannedPages are kept.
				case R.id.danpai:
					if (themeMode == 1){
						lianpaiIcon.setImageResource(2131231567);
						danpaiIcon.setImageResource(2131231656);
					}else {
						lianpaiIcon.setImageResource(2131231566);
						danpaiIcon.setImageResource(2131231656);
					}
					pageCountButton.setVisibility(View.INVISIBLE);
					continuousMode = false;
					showToast(Activity_CameraPreview.this, getString(R.string.danpai), 1000);
					break;
				// While captureThread is non-null a page is still being written. Message 6 clears
				// it only after the page is added, so saving now would hand over an incomplete
				// list.
				case R.id.lianpaisave:
					if (captureThread != null) {
						break;
					}
					// For these actions the batch goes to EditMiltPictureActivity with request
					// 1111. For "add_draft_page" this activity stays open, and its result later
					// falls into onActivityResult's last branch, which forwards it and finishes.
					if ("new_scan".equals(action) || "add_page".equals(action) || "add_draft_page".equals(action)){
						Intent intent =  new Intent(Activity_CameraPreview.this,EditMiltPictureActivity.class);
						intent.setAction(action);
						app.pageList = scannedPages;
						intent.putExtra("data_from",1);
						intent.putExtra("page_index",pageIndex);
						intent.putExtra("parent_path",parentPath);
						intent.putExtra("dataType",1);
						startActivityForResult(intent,1111);
						if (!"add_draft_page".equals(action)){
							Activity_CameraPreview.this.finish();
						}
					}
					else {
						Bundle mBundle = new Bundle();
						mBundle.putString("batch",null);
						analytics.logEvent("Scan_behavior",mBundle);
						app.pageList = scannedPages;
						Intent intent = new Intent("add_auto_pic");
						LocalBroadcastHelper.getInstance(Activity_CameraPreview.this).sendBroadcast(intent);
						intent.setClass(Activity_CameraPreview.this, SendFaxActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					break;
				// Either full image access or user-selected photo access counts as granted; the
				// activity then returns 760 and finishes. Otherwise a rationale dialog is shown or
				// the permission is requested with code 802, both answered in
				// onRequestPermissionsResult.
				case R.id.storage_iv:
					if (AppUtils.isPermissionGranted(Activity_CameraPreview.this, storagePermission)
							|| AppUtils.isPermissionGranted(Activity_CameraPreview.this,Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
						setResult(760);
						Activity_CameraPreview.this.finish();
					} else {
						if (PermissionCompat.shouldShowRequestPermissionRationale(Activity_CameraPreview.this, storagePermission)) {
							showPermissionDialog(
									Activity_CameraPreview.this,
									getString(R.string.permissions_image),
									802);
						} else {
							PermissionCompat.requestPermissions(Activity_CameraPreview.this, new String[] { storagePermission },
									802);
						}
					}
					break;
				// Switches between auto capture, which shows the animated shutter and hint, and
				// manual capture, which shows the plain shutter and focus indicator. The two
				// preference flags log analytics once each: turning on logs on its first use, and
				// turning off logs once, only after a turn-on has been logged.
				case R.id.auto_cut_iv:
					analytics.logEvent("tap_photo_edge",null);
					Log.e("auto cut click",autoCut+"  "+frameProcessing+" "+istakeing);
					boolean turn_off_autocut = prefs.getBoolean("turn_off_autocut",false);
					boolean turn_on_autocut = prefs.getBoolean("turn_on_autocut",false);
					// Returning here, rather than breaking, also skips persisting "auto_cut", so a
					// toggle made during a capture is dropped entirely.
					if (istakeing){
						return;
					}
					if (autoCut){
						if (!turn_off_autocut) {
							if (turn_on_autocut) {
								Bundle bundle = new Bundle();
								bundle.putString("auto_capture_manual", "count");
								analytics.logEvent("Caller_ID", bundle);
								prefs.edit().putBoolean("turn_off_autocut", true).commit();
							}
						}
						autoCut = false;
						if (themeMode == 1){
							autoCutIcon.setImageResource(2131230914);
						}else {
							autoCutIcon.setImageResource(2131230913);
						}
						takePictureIcon.setVisibility(View.VISIBLE);
						shutterButton.setVisibility(View.INVISIBLE);
						tipText.setVisibility(View.GONE);
						focusIndicator.setVisibility(View.VISIBLE);
						showToast(Activity_CameraPreview.this,getResources().getString(R.string.manually_captue),300);
						if (focusView!=null){
							focusView.clearShapes();
							focusView.invalidate();
						}
					}else {
						if (!turn_on_autocut){
							Bundle bundle = new Bundle();
							bundle.putString("auto_capture","count");
							analytics.logEvent("Caller_ID",bundle);
							prefs.edit().putBoolean("turn_on_autocut",true).commit();
						}
						autoCut = true;
						if (themeMode == 1){
							autoCutIcon.setImageResource(2131230916);
						}else {
							autoCutIcon.setImageResource(2131230915);
						}
						takePictureIcon.setVisibility(View.INVISIBLE);
						shutterButton.setVisibility(View.VISIBLE);
						tipText.setVisibility(View.VISIBLE);
						focusIndicator.setVisibility(View.GONE);
						showToast(Activity_CameraPreview.this,getResources().getString(R.string.auto_capture),300);
						resetCaptureState();
						Log.e("hander 6>>>>>>camera",camera+" ");
						// jpegCallback detaches previewCallback and stops the preview, so
						// switching auto capture back on has to restart both for frame detection
						// to resume.
						if (camera != null) {
							camera.startPreview();
							camera.setPreviewCallback(previewCallback);
							shutterButton.setSearchProgress(false,0);
							takePictureIcon.setEnabled(true);
							preTime = 0;
							lastTime = 0;
							tipText.setText(getResources().getString(R.string.lookfordocumennt));
						}
					}
					prefs.edit().putBoolean("auto_cut",autoCut).commit();
					break;
			}
		}
	};

	/**
	 * Overlay created by message 4 and stacked above the preview. Its shapes are cleared whenever
	 * auto cut is off or a manual shot starts.
	 */
	public ShapeDrawView focusView;

	/**
	 * Runs after the camera has produced the JPEG bytes. Stopping the preview and detaching
	 * previewCallback first keeps frame detection from running while the shot is processed.
	 */
	public Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			takePictureIcon.setEnabled(false);
			app.isEnabled = true;
			Log.e("jpegCallback",continuousMode+"   ");
			// Single mode: the raw JPEG is written to photoDir under a 17-digit timestamp name
			// with no extension, and its path becomes app.lastPath.
			if (!continuousMode) {
				if (focusIndicator != null) {
					focusIndicator.setImageResource(2131231111);
				}
				Timestamp ts = new Timestamp(System.currentTimeMillis());
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				fileName = dateFormat.format(ts);
				try {
					FileOutputStream fos = new FileOutputStream(photoDir.getPath() + "/" + fileName);
					fos.write(data);
					fos.flush();
					fos.close();
					app.lastPath = photoDir.getPath() + "/" + fileName;
					app.uri = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs even if the write above failed, because cropping works from the in-memory
				// bytes.
				getCropImage(data);
			}else {
				tipText.setVisibility(View.GONE);
				tipText.setText("");
				if (focusIndicator!=null){

					focusIndicator.setImageResource(2131231111);
				}

				progressBar.setVisibility(View.VISIBLE);

				// A non-null captureThread marks the capture as busy; it blocks the batch-save
				// button until message 6 clears it.
				captureThread = new Thread(new Runnable() {
					@Override
					public void run() {
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
						Timestamp ts = new Timestamp(System.currentTimeMillis());
						try {
							// fileName is a shared field, here written from the background thread.
							fileName = dateFormat.format(ts);
							String path = photoDir.getPath() + "/" + fileName;
							FileOutputStream fos = new FileOutputStream(path);
							fos.write(data);
							fos.flush();
							fos.close();

								// Manual mode stores only the raw file path as the page title,
								// with a random UUID as its path and enabled set to false; no
								// image is decoded.
								if (!autoCut) {
									String relatePath = UUID.randomUUID().toString();
									PdfRenderState pages = new PdfRenderState();
									pages.title = path;
									pages.enabled = false;
									pages.pageCount = 1;
									pages.path = relatePath;
									scannedPages.add(pages);

								} else {
									// Pixel cap = large memory class × 130000 / 8, capped at
									// 8,000,000. For example, class 256 gives 256 × 130000 / 8 =
									// 4,160,000 pixels, and class 512 gives 8,320,000, which the
									// cap cuts to 8,000,000.
									ActivityManager am = (ActivityManager) context
											.getSystemService(Context.ACTIVITY_SERVICE);
									int MEM_CLASS = am.getLargeMemoryClass();
									int MAX_LIMIT = MEM_CLASS * 130000 / 8;
									final int MAX_ALLOWED = (MAX_LIMIT > 8000000) ? 8000000
											: MAX_LIMIT;
									Bitmap b_temp = BitmapFactory.decodeByteArray(data, 0,
											data.length);
									float imageArea = b_temp.getWidth()
											* b_temp.getHeight();
									// Scaling both axes by sqrt(cap / area) brings the area down
									// to about the cap. For example, 4000×3000 = 12,000,000 with a
									// cap of 4,160,000 gives sq ≈ 0.5888, or about 2355×1766.
									if (imageArea >= MAX_ALLOWED) {
										float sq = (float) Math.sqrt(MAX_ALLOWED
												/ imageArea);
										Matrix matrix = new Matrix();
										matrix.postScale(sq, sq);

										b_temp = Bitmap.createBitmap(b_temp,
												0, 0, b_temp.getWidth(),
												b_temp.getHeight(), matrix, true);
									}
									// Landscape bitmaps are turned 90° so every stored page is
									// portrait.
									if (b_temp.getWidth() > b_temp.getHeight()) {
										Matrix matrix = new Matrix();
										matrix.postRotate(90);
										b_temp = Bitmap.createBitmap(b_temp,
												0, 0, b_temp.getWidth(),
												b_temp.getHeight(), matrix, true);
									}
									// The scaled and rotated image is saved at JPEG quality 100
									// under a millisecond-timestamp .temp name, and that path
									// becomes page.title.
									File fTemp = new File(photoDir.getPath()
											+ "/" + System.currentTimeMillis()
											+ ".temp");
									OutputStream outStream = new BufferedOutputStream(
											new FileOutputStream(fTemp));
									b_temp.compress(
											Bitmap.CompressFormat.JPEG, 100,
											outStream);
									outStream.flush();
									outStream.close();

									String pathNoCut = UUID.randomUUID().toString();
									PdfRenderState page = new PdfRenderState();
									page.title = fTemp.getPath();
									page.pageCount = 1;
									page.path = pathNoCut;

									// With cropEnabled, corners are found on an edge-detected copy
									// and the page is perspective-cropped and enhanced. Otherwise
									// the page stays uncropped with enabled set to false.
									if (cropEnabled){
										String cropFileName = dateFormat.format(ts);
										File filecrop = new File(photoDir.getPath() + "/" + cropFileName + ".temp");
										OutputStream outStreamcrop = new BufferedOutputStream(
												new FileOutputStream(filecrop));

										// The edge image is written to a file because
										// LibImgFun.ImgFunInt takes a path. The file is deleted as
										// soon as the corners are read.
										Bitmap channelcrop = BitmapUtils.limitSize(b_temp);
										channelcrop = new EdgeDetector(Activity_CameraPreview.this).detectEdges(channelcrop);
										channelcrop.compress(Bitmap.CompressFormat.JPEG, 100,
												outStreamcrop);
										outStreamcrop.flush();
										outStreamcrop.close();
										int[] cropData = LibImgFun.ImgFunInt(filecrop.getPath());
										// Corners are multiplied by width / 250. For example, a
										// width of 1766 gives 7.064, so an x of 100 becomes 706.
										final float scaleFactor = b_temp.getWidth() / 250.0f;
										if (filecrop.exists()) {
											filecrop.delete();
										}
										// Only the first eight values are used, as four x,y pairs.
										// The compound assignment narrows the float product back
										// to int by truncation.
										for (int i = 0; i < 8; i++) {
											cropData[i] *= scaleFactor;
										}
										Log.e("auto crop data>>>",cropData[0]+"  "+cropData[1]+"  "+cropData[2]+"  "+cropData[3]);
										// Corners are clamped and reordered in place into the
										// top-left, top-right, bottom-right, bottom-left order
										// that perspectiveCrop reads.
										orderCorners(Activity_CameraPreview.this, cropData, b_temp.getWidth(), b_temp.getHeight());
										Bitmap channel = perspectiveCrop(b_temp, cropData);
										page.thumbnail = channel;
										page.enabled = true;

										// The cropped bitmap is kept as the thumbnail, while the
										// enhanced copy is saved at quality 80. Its bitmap goes in
										// pageBitmap and its file path in errorMessage.
										Bitmap enhancePicture = ImageEnhancer.enhance(context,3,channel);
										File file = new File(photoDir.getPath() + "/" + System.currentTimeMillis()
												+ ".temp");
										OutputStream outStream1 = new BufferedOutputStream(
												new FileOutputStream(file));
										enhancePicture.compress(
												Bitmap.CompressFormat.JPEG, 80,
												outStream1);
										outStream1.flush();
										outStream1.close();

										Log.e("save doc path",file.getPath()+" ");
										page.pageBitmap = enhancePicture;
										page.errorMessage  = file.getPath();

									}else {
										page.enabled = false;
									}
									scannedPages.add(page);

								}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Sent even after an I/O error, so the UI and preview always recover; in
						// that case the page is simply not added. The 1500 ms delay holds the
						// spinner before message 6 resumes.
						Message m = new Message();
						m.what = 6;
						messageHandler.sendMessageDelayed(m, 1500);
					}
				});
				captureThread.start();

			}

		}
	};
	/**
	 * Created during construction on the main thread, so every case runs there. The whole body
	 * sits in a try that swallows exceptions, so a failing case ends silently.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// Posted 5 s after a single-mode takePicture; it re-enables the shutter and
					// returns focus to continuous-picture mode when supported.
					case 2:
						Log.e("take pic 2", ">>>>>>>>>>>>>>>>");
						takePictureIcon.setEnabled(true);
						if (focusIndicator != null) {
							focusIndicator.setImageResource(2131231111);
						}

						if (camera != null) {
							Camera.Parameters parameters = camera.getParameters();
							if (parameters.getSupportedFocusModes().contains(
									Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
								parameters
										.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
							}
							camera.setParameters(parameters);
						}

						break;
					// Each tap on the preview adds an entry and posts this message after 5 s, and
					// each message removes one entry. Only the last tap's message restores
					// continuous focus and clears focusLocked. For example, taps at 0 s and 2 s
					// leave one entry at 5 s, and focus is restored at 7 s.
					case 3:
						if (pendingFocusTaps != null) {
							pendingFocusTaps.remove(0);

							if (pendingFocusTaps.isEmpty()) {
								takePictureIcon.setEnabled(true);
								if (focusIndicator != null) {
									focusIndicator.setImageResource(2131231111);
								}
								// Restore continuous AF mode.
								if (camera != null) {
									Camera.Parameters params = camera
											.getParameters();
									if (params
											.getSupportedFocusModes()
											.contains(
													Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
										params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
									}
									camera.setParameters(params);
								}
								focusLocked = false;
							}
						}
						break;

					// Posted by onResume right after the camera opens. If the activity paused
					// before this ran, the camera is released instead of being shown.
					case 4:
						if (camera != null) {
							if (paused) {
								camera.release();
								camera = null;
								break;
							}
							// Adding the surface triggers its SurfaceHolder callbacks, which
							// configure and start the camera. focusView is added afterwards so it
							// draws on top.
							previewSurface = new PreviewSurface(context);
							RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							ps.addRule(RelativeLayout.CENTER_IN_PARENT);
							previewContainer.addView(previewSurface, ps);
							Log.e("camera size",previewSurface.getHeight()+" "+previewSurface.getMeasuredHeight());
							focusIndicator.setImageResource(2131231111);
							focusView = new ShapeDrawView(context);
							RelativeLayout.LayoutParams ps2 = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							ps2.addRule(RelativeLayout.CENTER_IN_PARENT);
							previewContainer.addView(focusView, ps2);

							// Tap-to-focus is installed only when FOCUS_MODE_AUTO is supported.
							Camera.Parameters params = camera.getParameters();
							if (params.getSupportedFocusModes().contains(
									Camera.Parameters.FOCUS_MODE_AUTO)) {

								if (params.getSupportedFocusModes().contains(
										Camera.Parameters.FOCUS_MODE_AUTO)) {
									params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
								}

								camera.setParameters(params);

								// Tap-to-focus reapplies auto focus and the flash choice, then
								// runs autofocus. A successful focus sets focusLocked, which lets
								// the next takePicture shoot at once.
								previewSurface
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													Camera.Parameters params = camera
															.getParameters();
													if (params
															.getSupportedFocusModes()
															.contains(
																	Camera.Parameters.FOCUS_MODE_AUTO)) {
														params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
													}
													List<String> flashModes = params
															.getSupportedFlashModes();
													if (flashModes != null) {
														if (isflashon) {
															if (flashModes
																	.contains("on"))
																params.setFlashMode("on");
														} else {
															if (flashModes
																	.contains("off"))
																params.setFlashMode("off");
														}
													}
													camera.setParameters(params);
													camera.autoFocus(new Camera.AutoFocusCallback() {
														@Override
														public void onAutoFocus(
																boolean success,
																Camera camera) {

															focusLocked = success;
															if (success) {
																focusIndicator
																		.setImageResource(2131231096);
															} else {
																focusIndicator
																		.setImageResource(2131231094);
															}
														}
													});
												} catch (Exception e) {
													Log.e("erro", e.toString());
												}

											}

										});
							}
							// Clears the top-level entries of the external cache directory each
							// time the camera view is built. File.delete does not remove non-empty
							// directories.
							File[] files = Activity_CameraPreview.this
									.getExternalCacheDir().listFiles();
							if (files != null && files.length > 0) {
								for (int i = 0; i < files.length; i++) {
									files[i].delete();
								}
							}
							takePictureIcon.setEnabled(true);
							takePictureIcon.setClickable(true);
						}
						break;
					// Without cropEnabled, the Activity_Detect screen opens and captureThread is
					// cleared here. With it, Activity_Process opens with auto_cut set. Both use
					// request 900, handled in onActivityResult.
					case 5:
						progressBar.setVisibility(View.GONE);
						Log.e("test 5",cropEnabled+" ");
						if (!cropEnabled) {
							takePictureIcon.setEnabled(true);
							captureThread = null;

							Bundle mBundle = new Bundle();
							mBundle.putString("single",null);
							analytics.logEvent("Scan_behavior",mBundle);

							Intent i = new Intent(context, Activity_Detect.class);
							i.setAction(action);
							i.putExtra("page_index",pageIndex);
							i.putExtra("parent_path",parentPath);
							startActivityForResult(i, 900);

						} else {
							Intent intent = new Intent(context, Activity_Process.class);
							intent.setAction(action);
							intent.putExtra("page_index",pageIndex);
							intent.putExtra("parent_path",parentPath);
							intent.putExtra("auto_cut",true);
							startActivityForResult(intent,900);
						}

						break;
					// Posted by captureThread once a continuous page is processed. It swaps the
					// mode buttons for the save icon and counter, so the mode cannot change once a
					// batch has started.
					case 6:
						lianpaiSaveIcon.setVisibility(View.VISIBLE);
						lianpaiIcon.setVisibility(View.INVISIBLE);
						danpaiIcon.setVisibility(View.INVISIBLE);
						pageCountButton.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						// Clearing these flags reopens the batch-save button and lets a new
						// capture start.
						captureThread = null;
						isbusy = false;
						istakeing = false;
						Log.e("hander 6>>>>>>>>>>>"," "+cropEnabled);
						pageCountButton.setText("" + scannedPages.size());
						lianpaiSaveIcon.setVisibility(View.VISIBLE);
						resetCaptureState();
						Log.e("hander 6>>>>>>camera",camera+" ");
						// jpegCallback stopped the preview and detached the frame callback, so
						// both are restored here for the next page.
						if (camera != null) {
							camera.startPreview();
							camera.setPreviewCallback(previewCallback);
							shutterButton.setSearchProgress(false,0);
							takePictureIcon.setEnabled(true);
							preTime = 0;
							lastTime = 0;
							tipText.setText(getResources().getString(R.string.lookfordocumennt));
						}

						break;
					default:

						break;
				}
				// Every handled code also reaches the base handleMessage.
				super.handleMessage(msg);
			} catch (Exception e) {
			}
		}
	};
	public Thread captureThread;
	/**
	 * Clamps each corner into [0,width]×[0,height], takes the two with the smallest y as the top
	 * pair, and orders the top pair left-to-right and the bottom pair right-to-left. For example,
	 * (10,5),(200,8),(190,300),(5,290) is written back as 10,5,200,8,190,300,5,290.
	 */
	public static void orderCorners(Activity_CameraPreview activity, int[] points, int imgWidth,int imgHeight){
		Point p0 = new Point(points[0], points[1]);
		Point p1 = new Point(points[2], points[3]);
		Point p2 = new Point(points[4], points[5]);
		Point p3 = new Point(points[6], points[7]);
		p0.x = Math.min(Math.max(p0.x, 0), imgWidth);
		p0.y = Math.min(Math.max(p0.y, 0), imgHeight);
		p1.x = Math.min(Math.max(p1.x, 0), imgWidth);
		p1.y = Math.min(Math.max(p1.y, 0), imgHeight);
		p2.x = Math.min(Math.max(p2.x, 0), imgWidth);
		p2.y = Math.min(Math.max(p2.y, 0), imgHeight);
		p3.x = Math.min(Math.max(p3.x, 0), imgWidth);
		p3.y = Math.min(Math.max(p3.y, 0), imgHeight);
		// The p0,p1,p3,p2 order only decides ties. Because the y comparisons are strict, the
		// earlier point wins when two y values are equal.
		List<Point> yOrdered = new ArrayList<>();
		yOrdered.add(p0);
		yOrdered.add(p1);
		yOrdered.add(p3);
		yOrdered.add(p2);
		Point top1 = new Point();
		Point top2 = new Point();
		Point bot1 = new Point();
		Point bot2 = new Point();
		Point temp = yOrdered.get(0);
		int temploc = 0;
		for(int i = 1; i < 4; i++){
			if(temp.y > yOrdered.get(i).y){
				temp = yOrdered.get(i);
				temploc = i;
			}
		}
		top1 = temp;
		yOrdered.remove(temploc);
		temp = yOrdered.get(0);
		temploc = 0;
		for(int i = 1; i < 3; i++){
			if(temp.y > yOrdered.get(i).y){
				temp = yOrdered.get(i);
				temploc = i;
			}
		}
		top2 = temp;
		yOrdered.remove(temploc);
		bot1 = yOrdered.get(0);
		bot2 = yOrdered.get(1);
		// On equal x, the top pair is swapped; on equal x, the bottom pair keeps its order.
		if(top1.x >= top2.x){
			temp = top1;
			top1 = top2;
			top2 = temp;
		}
		if(bot1.x < bot2.x){
			temp = bot1;
			bot1 = bot2;
			bot2 = temp;
		}

		points[0] = top1.x;
		points[1] = top1.y;
		points[2] = top2.x;
		points[3] = top2.y;
		points[4] = bot1.x;
		points[5] = bot1.y;
		points[6] = bot2.x;
		points[7] = bot2.y;
	}
	/**
	 * Must run after camera and previewSurface are set, since it resizes that surface and
	 * bottomBar. All parameter changes are applied together by the final setParameters.
	 */
	public static void configureCamera(Activity_CameraPreview activity) {
		Camera tempCamera  = activity.camera;
		Camera.Parameters parameters = tempCamera.getParameters();
		List<Camera.Size>  sizeList  = activity.camera.getParameters().getSupportedPreviewSizes(); // 获取相机支持的分辨
		List<Camera.Size>  d_sizes  = new ArrayList<Camera.Size>();
		List<Camera.Size> sizes =activity.camera.getParameters().getSupportedPictureSizes();

		for (int i=0;i<sizes.size();i++){
			d_sizes.add(sizes.get(i));
		}

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);// 取得窗口属性
		int width =0;
		int height = 0;
		if (d_sizes.size() > 0) {
			// sizeComparator sorts by ascending area, so the last entry is the largest picture
			// size.
			Collections.sort(d_sizes, activity.sizeComparator);
			width = d_sizes.get(d_sizes.size()-1).width;
			height = d_sizes.get(d_sizes.size()-1).height;
		}

		if (width!=0&&height!=0) {
			parameters.setPictureSize(width,height);
			activity.prefsEditor.putInt("picturewidth", width);
			activity.prefsEditor.putInt("pictureheight", height);
			activity.prefsEditor.commit();
		}
		int prewidth = 0;
		int preheight = 0;
		if (width!=0&&height!=0){
			int wid = width;
			int hei = height;
			// Camera sizes are landscape, so the portrait height is pictureWidth × screenWidth /
			// pictureHeight. For example, 4000×3000 on a 1080-pixel-wide screen gives 1440. With
			// no picture sizes, the values from onCreate remain.
			activity.cameraScreenWidth = dm.widthPixels;
			activity.cameraPreviewHeight = wid * activity.cameraScreenWidth/hei;
		}
		// Preview sizes within 0.1 of the target ratio are preferred, choosing the one whose
		// height is nearest the target. For example, a target of 1440/1080 ≈ 1.333 picks
		// 1920×1440, with a difference of 0.
		if (sizeList != null) {
			double targetRatio = (double) activity.cameraPreviewHeight/activity.cameraScreenWidth;
			Camera.Size optimalSize = null;
			double minDiff = Double.MAX_VALUE;
			int targetHeight = activity.cameraPreviewHeight;
			for (Camera.Size size : sizeList) {
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) > 0.1) continue;
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
			// If no size is close enough in ratio, the ratio test is dropped and height distance
			// alone decides.
			if (optimalSize == null) {
				minDiff = Double.MAX_VALUE;
				for (Camera.Size size : sizeList) {
					if (Math.abs(size.height - targetHeight) < minDiff) {
						optimalSize = size;
						minDiff = Math.abs(size.height - targetHeight);
					}
				}
			}
			prewidth = optimalSize.width;
			preheight = optimalSize.height;
		}
		if (prewidth!=0&&preheight!=0) {
			parameters.setPreviewSize(prewidth,preheight);
			activity.prefsEditor.putInt("previewwidth", prewidth);
			activity.prefsEditor.putInt("prviewheight", preheight);
			activity.prefsEditor.commit();
			activity.previewSurface.setLayoutParams(new RelativeLayout.LayoutParams(activity.cameraScreenWidth, activity.cameraPreviewHeight));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.bottomBar.getLayoutParams();
			// The bottom bar takes the screen height left below the preview, minus 64 dp. For
			// example, 2340 − 1440 − 64 × 2.75 = 724 pixels.
			params.height = (int) (activity.screenHeight-Math.max(activity.cameraScreenWidth, activity.cameraPreviewHeight)-(64 * activity.density));
			activity.bottomBar.setLayoutParams(params);

		}
		// Each feature before the flash feature hides the button; the loop breaks on the match, so
		// the button stays visible when the device has a flash.
		PackageManager pm = activity.getPackageManager();
		FeatureInfo[] list = pm.getSystemAvailableFeatures();
		for (FeatureInfo f : list) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
				activity.light_light.setVisibility(View.VISIBLE);
				break;
			}
			else{
				activity.light_light.setVisibility(View.INVISIBLE);
			}
		}

		parameters.setPictureFormat(PixelFormat.JPEG);
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		// When both modes are supported, continuous-picture focus overrides the auto mode set just
		// above.
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters
					.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}

		Display display = activity.activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		android.hardware.Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(activity.cameraId, camInfo);
		// app.selectedIndex caches the first rotation seen, with -1 meaning unset. Later camera
		// setups reuse that rotation rather than the current one.
		if (activity.app.selectedIndex != -1) {
			rotation = activity.app.selectedIndex;
		} else {
			activity.app.selectedIndex = rotation;
		}

		int degree = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degree = 0;
				break;
			case Surface.ROTATION_90:
				degree = 90;
				break;
			case Surface.ROTATION_180:
				degree = 180;
				break;
			case Surface.ROTATION_270:
				degree = 270;
				break;
		}

		// For a back camera with sensor orientation 90 at rotation 0, the result is (90 − 0 + 360)
		// % 360 = 90. For a front camera at 270 and rotation 0, it is (360 − 270) % 360 = 90.
		int result;
		if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (camInfo.orientation + degree) % 360) % 360;
		} else {
			result = ((camInfo.orientation - degree) + 360) % 360;
		}
		tempCamera.setDisplayOrientation(result);
		// Sets the rotation recorded for the JPEG so saved pictures match the displayed
		// orientation.
		parameters.setRotation(result);
		activity.camera.setParameters(parameters);
	}
	private void getCropImage(byte[] data){
		Log.e("getCropImage", "!!!!!!!!!!!!!!");
		progressBar.setVisibility(View.VISIBLE);

		// Assigning captureThread here also blocks the batch-save button while the crop task runs.
		captureThread = new Thread(new ImageCropTask(Activity_CameraPreview.this,data));

		captureThread.start();
	}


	/**
	 * Can be called repeatedly; the countdown is cancelled only while captureTimerRunning is true,
	 * and the shutter's progress arc is cleared either way.
	 */
	public final void resetCaptureState() {
		if (captureTimerRunning) {
		    captureTimerRunning = false;
		    if (captureTimer != null) {
		        captureTimer.cancel();
            }
		}
        shutterButton.setSearchProgress(false,0);
	}

	/**
	 * The latest preview frame and camera, overwritten on every frame, for FrameDetectTask to
	 * read.
	 */
	public Camera lastCamera;
	public byte[] frameData;
	public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, final Camera camera) {
			if (camera == null) {
				return;
			}
			// With auto cut off, each frame only clears the outline and any countdown.
			if (!autoCut) {
                focusView.clearShapes();
				focusView.invalidate();
				resetCaptureState();
				return;
			}
			frameIndex += 1;
			frameData = data;
			lastCamera = camera;
			// While frameProcessing is true, frames are stored but not submitted. The
			// single-thread executor runs one detection task at a time.
			if (!frameProcessing) {
				executor.execute(new FrameDetectTask(Activity_CameraPreview.this, frameIndex));
			}
		}
	};

	/**
	 * Runs on the UI thread, so it can be called from background threads.
	 */
	public static void showToast(final Activity context, final String text,
                                 final long duration) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				final Toast toast = Toast
						.makeText(context, text, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				Handler mHandler = new Handler();
				// The toast is requested as LENGTH_LONG and then cancelled after duration ms, so
				// calls passing 300 or 1000 show it only that long.
				mHandler.postDelayed(new ToastCanceler(toast), duration);
			}
		});
	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// prefs and sharedPrefs open the same preferences file under different modes; values such
		// as "auto_cut" and "isflashon" are read through both.
		prefs = getSharedPreferences("TinyFax",Context.MODE_MULTI_PROCESS);
		int theme = prefs.getInt("app_theme",0);
		// The night layout is used only below Android Q; from Q on, the regular layout is always
		// used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && theme == 1){
			themeMode = 1;
			setTheme(R.style.AppTheme_night);
			setContentView(R.layout.preview_night);
		}else {
			themeMode = 0;
			setContentView(R.layout.preview);
		}
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));

		// From API 33 on, READ_MEDIA_IMAGES; below it, READ_EXTERNAL_STORAGE.
		if (Build.VERSION.SDK_INT >= 33){
			storagePermission = Manifest.permission.READ_MEDIA_IMAGES;
		}else {
			storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
		}
		Intent intent = getIntent();
		if (intent!=null){
			action = intent.getAction();
			if (intent.hasExtra("parent_path")){
				parentPath = intent.getStringExtra("parent_path");
				pageIndex = intent.getIntExtra("page_index",0);
			}
		}
		analytics = FirebaseAnalytics.getInstance(this);
		executor = Executors.newSingleThreadExecutor();
		context = Activity_CameraPreview.this;
		activity = Activity_CameraPreview.this;
		String faxNumber = MyApplication.faxNumber;


        app = (MyApplication) getApplicationContext();
		// A new activity instance starts with empty pending and scanned lists, even though
		// pendingFiles is static.
		pendingFiles = new ArrayList<>();
		scannedPages = new ArrayList<>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width and height are deliberately swapped until configureCamera computes the real
		// preview size.
		cameraPreviewHeight = dm.widthPixels;
		cameraScreenWidth = dm.heightPixels;
		density = dm.density;
		screenHeight  = dm.heightPixels;
		previewContainer = findViewById(R.id.previewlayout);

		pendingFocusTaps = new ArrayList<>();
		sharedPrefs = getSharedPreferences("TinyFax",MODE_PRIVATE);
		prefsEditor = sharedPrefs.edit();
		focusIndicator = (ImageView) findViewById(R.id.previewfocusview);
		autoCutIcon = findViewById(R.id.auto_cut_iv);
		tipText = findViewById(R.id.tip_tv);
		shutterButton = (ShutterButton) findViewById(R.id.shutter_bt);
		light_light =  findViewById(R.id.light);
		finishIcon = findViewById(R.id.finish_iv);
		progressBar = findViewById(R.id.progress_bar);
		bottomBar = findViewById(R.id.bottombar);

		shutterButton.setOnClickListener(myOnClickListener);
		light_light.setOnClickListener(myOnClickListener);
		finishIcon.setOnClickListener(myOnClickListener);

		// The flash icon is restored from the stored preference, with a separate icon set for the
		// night theme.
		isflashon = sharedPrefs.getBoolean("isflashon", false);
		if (isflashon) {
			if (themeMode == 1){
				light_light.setImageResource(2131231527);
			}else {
				light_light.setImageResource(2131231526);
			}
		} else {
			if (themeMode == 1){
				light_light.setImageResource(2131231577);
			}else {
				light_light.setImageResource(2131231576);
			}

		}

		takePictureIcon = (ImageView) findViewById(R.id.takepicture);
		takePictureIcon.setOnClickListener(myOnClickListener);
		if (Build.MANUFACTURER.equals("Amazon")) {
			String model = Build.MODEL;
			if (model.equals("KFAPWI") || model.equals("KFAPWA")
					|| model.equals("KFTHWA") || model.equals("KFTHWI")
					|| model.equals("KFSOWI") || model.equals("KFJWA")
					|| model.equals("KFJWI") || model.equals("KFTT")) {
				// Kindle Fire models: no adjustment applied.
			}
		}
		lianpaiIcon = (ImageView) findViewById(R.id.lianpai);
		danpaiIcon = findViewById(R.id.danpai);
		storageIcon = findViewById(R.id.storage_iv);
		lianpaiSaveIcon = findViewById(R.id.lianpaisave);

		shutterButton.setButtonArcColor(getResources().getColor(R.color.camera_out_range));
		shutterButton.setInnerCircleColor(getResources().getColor(R.color.camera_inner_range));
		shutterButton.setSearchAnimationEnabled(true);

		// The restored auto-cut choice decides which shutter is shown: the animated shutter button
		// for auto capture, or the plain icon with the focus indicator for manual.
		autoCut = prefs.getBoolean("auto_cut",false);
		if (autoCut){

			if (themeMode == 1){
				autoCutIcon.setImageResource(2131230916);
			}else {
				autoCutIcon.setImageResource(2131230915);
			}
			shutterButton.setVisibility(View.VISIBLE);
			takePictureIcon.setVisibility(View.INVISIBLE);
			tipText.setVisibility(View.VISIBLE);
			focusIndicator.setVisibility(View.GONE);
		}else {
			if (themeMode == 1){
				autoCutIcon.setImageResource(2131230914);
			}else {
				autoCutIcon.setImageResource(2131230913);
			}
			shutterButton.setVisibility(View.INVISIBLE);
			takePictureIcon.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.GONE);
			focusIndicator.setVisibility(View.VISIBLE);
		}
		lianpaiIcon.setOnClickListener(myOnClickListener);
		danpaiIcon.setOnClickListener(myOnClickListener);
		lianpaiSaveIcon.setOnClickListener(myOnClickListener);
		storageIcon.setOnClickListener(myOnClickListener);
		autoCutIcon.setOnClickListener(myOnClickListener);
		shutterButton.setOnClickListener(myOnClickListener);
		pageCountButton = (Button) findViewById(R.id.previewnum);
		analytics.logEvent("enter_photo",null);


	}
	public final void showPermissionDialog(Context context, String msg, int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setNegativeButton(getResources().getString(R.string.not_now),
				new NoOpDialogListener());
		// The retry button re-requests the storage permission through RetryPermissionListener
		// under code 802.
		builder.setPositiveButton(getResources().getString(R.string.tryag),
				new RetryPermissionListener(this, context));
		builder.create().show();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("camera result", requestCode + "   " + resultCode);
		// 803 returns 760 and finishes, the same result the storage button gives once access is
		// granted.
		if (requestCode == 803) {
			setResult(760);
			finish();
		} else if (requestCode == 900) {
			// From Activity_Detect or Activity_Process, any result other than OK or 721 means the
			// user came back to shoot again, so only istakeing is cleared.
			if (resultCode != RESULT_OK && resultCode != 721) {
				istakeing = false;
			} else {
				setResult(resultCode);
				finish();
			}
		} else {
			// Every other request, including 1111 from the batch editor, forwards its result code
			// and closes the camera.
			setResult(resultCode);
			finish();
		}
	}

	/**
	 * Only clears references; the camera itself is released in onPause.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		previewSurface = null;
		focusIndicator = null;
		camera = null;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The confirmation dialog appears only when pending files exist; otherwise Back uses
			// the default handling.
			if (pendingFiles != null && pendingFiles.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setMessage(getString(R.string.arey));
				// The positive button carries the cancel label and has no listener, so it just
				// dismisses the dialog.
				builder.setPositiveButton(getResources().getString(R.string.cancel), null);
				builder.setNegativeButton(getResources().getString(R.string.discard),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {

								// Discarding sends a broadcast with cmd 0, deletes the files
								// listed in app.names and app.paths and nulls both lists, then
								// deletes the pending files and finishes.
								Intent intent = new Intent();
								intent.setAction("wyf.wpf.MyService");
								intent.putExtra("cmd", 0);
								sendBroadcast(intent);

								ArrayList<String> names = app.names;

								if (names != null && names.size() > 0) {
									for (int i = 0; i < names.size(); i++) {
										File file = new File(names.get(i));
										file.delete();
									}

								}

								ArrayList<String> paths = app.paths;

								if (paths != null && paths.size() > 0) {
									for (int j = 0; j < paths.size(); j++) {
										File file = new File(paths.get(j));
										file.delete();
									}

								}
								app.names = null;
								app.paths = null;

								if (pendingFiles != null) {
									for (String relate : pendingFiles) {
										File file = new File(relate);
										if (file.exists()) {
											file.delete();
										}
									}
								}
								finish();
							}
						});
				builder.create().show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cleared in onResume and by message 6.
	 */
	public boolean isbusy = false;

	/**
	 * One entry per tap timer still pending; only the list's size matters to message 3 and
	 * takePicture.
	 */
	public ArrayList<Integer> pendingFocusTaps;

	@Override
	public final void onPause() {
		super.onPause();
		Log.e("onPause",">>>>>>>>>>>>>");
		paused = true;
		resetCaptureState();
		if (camera != null) {
			// The frame callback is detached before release so no frame arrives on a released
			// camera. The camera is reopened in onResume.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// initDebug loads the OpenCV library packaged with the app; on success the callback is
		// told SUCCESS directly.
		if (OpenCVLoader.initDebug()){
			openCvCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		}

		isbusy = false;

		// A null list gives a fresh batch UI with the counter at 0 and the mode buttons visible.
		if (pendingFiles ==null){
			pendingFiles = new ArrayList<>();
			pageCountButton.setText("0");
			pageCountButton.setVisibility(View.INVISIBLE);
			lianpaiSaveIcon.setVisibility(View.INVISIBLE);
			lianpaiIcon.setVisibility(View.VISIBLE);
			danpaiIcon.setVisibility(View.VISIBLE);
		}else {
			pageCountButton.setText(""+pendingFiles.size());
		}
		paused = false;
		// The old surface and overlay are dropped here; message 4 adds new ones for the newly
		// opened camera.
		previewContainer.removeAllViews();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		Camera tempcamera = null;
		try {
			// Camera.open() returns null on devices without a back-facing camera, so the last
			// camera index is tried instead.
			tempcamera = Camera.open();
			if (tempcamera==null){
				tempcamera = Camera.open(Camera.getNumberOfCameras()-1);
				if (tempcamera!=null){
					cameraId = Camera.getNumberOfCameras()-1;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// If the camera cannot be opened, the activity finishes with result 1.
			Intent intent = new Intent(context,MenuActivity.class);
			setResult(1,intent);
			this.finish();
		}

		camera = tempcamera;
		// Posted, not run inline, so the view setup in message 4 happens after onResume returns.
		Message m = new Message();
		m.what = 4;
		messageHandler.sendMessage(m);

		// photoDir is created on each resume; jpegCallback writes every capture into it.
		photoDir = new File(AppUtils.getFileDataPath(Activity_CameraPreview.this)
				+ "/picture");
		photoDir.mkdirs();
	}

	/**
	 * The surface's lifecycle drives the camera: creation configures it and attaches the display,
	 * a change starts the preview and frame callback, and destruction does nothing because onPause
	 * releases the camera.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public final class PreviewSurface extends SurfaceView implements
			SurfaceHolder.Callback {

		public SurfaceHolder holder = null;

		public PreviewSurface(Context context) {
			super(context);
			// Registering this object as the holder callback is what lets surfaceCreated and
			// surfaceChanged start the camera.
			holder = getHolder();
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.addCallback(this);

		}

		/**
		 * Exceptions are only printed, so a configuration failure leaves the preview blank rather
		 * than closing the screen.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.e("surfaceCreated","init camera");
			try {
				configureCamera(Activity_CameraPreview.this);
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
								   int height) {

			Log.e("surfaceChanged",">>>>>>>>>>>>>>>>>>");
			try {

				tipText.setText(getResources().getString(R.string.lookfordocumennt));
				camera.startPreview();
				camera.setPreviewCallback(previewCallback);
			} catch (Exception e) {
				Log.e("ERRO", e.toString());
			}
		}


		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		/**
		 * On finger up, a tap is recorded and message 3 is scheduled for 5 s later. focusLocked is
		 * cleared until the click listener's autofocus result sets it again.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			focusIndicator.setImageResource(2131231095);
			if (camera != null) {
				try {
					Camera.Parameters params = camera.getParameters();
					if (params.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_AUTO)) {
						focusIndicator.setImageResource(2131231095);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				focusLocked = false;
				pendingFocusTaps.add(0);
				final Message m = new Message();
				m.what = 3;
				messageHandler.sendMessageDelayed(m, 5000);
			}
			// Delegating to super is what triggers the tap-to-focus click listener installed by
			// message 4.
			return super.onTouchEvent(event);
		}
	}
	/**
	 * Applies auto focus and the flash choice to the camera. It focuses first only when no
	 * tap-focus is pending or locked; otherwise it shoots at once. Either path ends in
	 * jpegCallback.
	 */
	public final void takePicture(){
        // cropEnabled is cleared before every shot, so each capture starts with cropping off.
        cropEnabled = false;
		istakeing = true;
		Log.e("takePicture taking",istakeing+">>>>>>>>>>>");
		focusIndicator.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.GONE);
		Log.e("take pic camera", camera+" ");
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();

			if (params.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			List<String> flashModes = params.getSupportedFlashModes();
			if (flashModes != null) {
				if (isflashon) {
					if (flashModes.contains("on"))
						params.setFlashMode("on");
				} else {
					if (flashModes.contains("off"))
						params.setFlashMode("off");
				}
			}
			camera.setParameters(params);

			// No recent tap-to-focus means the camera must autofocus before the shot.
			if (pendingFocusTaps != null && pendingFocusTaps.isEmpty()
					&& !focusLocked) {

				focusIndicator.setImageResource(2131231094);
				// Only single mode schedules message 2, which restores continuous focus and the
				// shutter 5 s later.
				if (!continuousMode){
					Log.e("take pic","!!!!!!!!!!!!!!");
					Message m = new Message();
					m.what = 2;
					messageHandler.sendMessageDelayed(m, 5000);
				}
				// The picture is taken whether or not focus succeeded; success only changes the
				// indicator image.
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						Log.e("take pic focus",success+"  ");
						if (success) {
							focusIndicator.setImageResource(2131231096);
						} else {
							focusIndicator.setImageResource(2131231094);
						}
						try {
							Log.e("take pic","fffffffff");
							Activity_CameraPreview.this.camera
									.takePicture(null, null, jpegCallback);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			} else {
				// A recent tap already focused the camera, so the shot is taken at once.
				Log.e("take pic","3333333333333333");
				camera.takePicture(null, null, jpegCallback);
			}
		}
		// Re-enabled immediately; jpegCallback disables the shutter once the JPEG arrives.
		takePictureIcon.setEnabled(true);
	}

	/**
	 * Handles the 802 request from the storage button and the retry dialog.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 802) {
			if (AppUtils.isPermissionGranted(this,
					storagePermission) || AppUtils.isPermissionGranted(this,Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
				setResult(760);
				Activity_CameraPreview.this.finish();
			} else {

				// No rationale means the user chose not to be asked again, so the dialog offers
				// the system settings instead of retrying.
				if (!PermissionCompat.shouldShowRequestPermissionRationale(this,
						storagePermission)) {
					String message = getResources().getString(R.string.set_permissions_image);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							this);
					builder.setMessage(message);
					builder.setNegativeButton(
							getResources().getString(R.string.not_now),
							new NoOpDialogListener());
					builder.setPositiveButton(
							getResources().getString(R.string.go_set),
							new CameraSettingsClickListener(
									Activity_CameraPreview.this));
					builder.create().show();
				} else {
					showPermissionDialog(this, getResources().getString(R.string.permissions_image), 802);
				}
			}
		}
	}

	/**
	 * Sorts camera sizes by ascending area, so configureCamera takes the last entry as the
	 * largest.
	 */
	public SizeAreaComparator sizeComparator = new SizeAreaComparator();

	/**
	 * Incremented for each frame seen while auto cut is on, and passed to each FrameDetectTask.
	 */
	public int  frameIndex = 0;
	public long preTime, lastTime;
	/**
	 * autoCut is stored in the "auto_cut" preference and restored in onCreate.
	 */
	public boolean frameProcessing = false,  autoCut,istakeing = false;
	public int[] cornerBuffer = new int[8];
	public int  orcoorid;
	// seconds left on the auto-capture countdown, as AutoCaptureTimer last showed them
	public int retryCount;
	/**
	 * Guards resetCaptureState so captureTimer is cancelled only while a countdown is running.
	 */
	public boolean captureTimerRunning = false;

	public AutoCaptureTimer captureTimer;

	/**
	 * 透视切割
	 */
	public final Bitmap perspectiveCrop(Bitmap channels, int[] borderCorners) {
		Bitmap bitmap;
		// The corners must be in top-left, top-right, bottom-right, bottom-left order, as written
		// by orderCorners. Any exception returns the input bitmap unchanged.
		try {

			org.opencv.core.Point tl = new org.opencv.core.Point();org.opencv.core.Point tr = new org.opencv.core.Point();org.opencv.core.Point br = new org.opencv.core.Point();org.opencv.core.Point bl = new org.opencv.core.Point();
			tl.x=borderCorners[0];
			tl.y=borderCorners[1];
			tr.x=borderCorners[2];
			tr.y=borderCorners[3];
			br.x=borderCorners[4];
			br.y=borderCorners[5];
			bl.x=borderCorners[6];
			bl.y=borderCorners[7];
			// The output size is the corners' bounding box. For example, corners
			// 10,5,200,8,190,300,5,290 give x from 5 to 200 and y from 5 to 300, so the output is
			// 195×295.
			double minY = tl.y < tr.y ? tl.y : tr.y;
			if (minY > br.y) {
				minY = br.y;
			}
			if (minY > bl.y) {
				minY = bl.y;
			}
			double maxY = tl.y > tr.y ? tl.y : tr.y;
			if (maxY < br.y) {
				maxY = br.y;
			}
			if (maxY < bl.y) {
				maxY = bl.y;
			}
			double minX = tl.x < tr.x ? tl.x : tr.x;
			if (minX > br.x) {
				minX = br.x;
			}
			if (minX > bl.x) {
				minX = bl.x;
			}
			double maxX = tl.x > tr.x ? tl.x : tr.x;
			if (maxX < br.x) {
				maxX = br.x;
			}
			if (maxX < bl.x) {
				maxX = bl.x;
			}
			org.opencv.core.Point tl1 = new org.opencv.core.Point(Math.round(borderCorners[0]), Math.round(borderCorners[1]));
			org.opencv.core.Point tr1 = new org.opencv.core.Point(Math.round(borderCorners[2]), Math.round(borderCorners[3]));
			org.opencv.core.Point br1 = new org.opencv.core.Point(Math.round(borderCorners[4]), Math.round(borderCorners[5]));
			org.opencv.core.Point bl1 = new org.opencv.core.Point(Math.round(borderCorners[6]), Math.round(borderCorners[7]));
			List<org.opencv.core.Point> source = new ArrayList<>();
			source.add(tl1);
			source.add(tr1);
			source.add(br1);
			source.add(bl1);
			Mat startM= Converters.vector_Point2f_to_Mat(source);
			org.opencv.core.Point ocvPOut1 = new org.opencv.core.Point(0, 0);
			// The quadrilateral is stretched onto a full rectangle: top-left to (0,0), top-right
			// to (w,0), bottom-right to (w,h), bottom-left to (0,h).
			org.opencv.core.Point ocvPOut2 = new org.opencv.core.Point(Math.abs(maxX-minX), 0);
			org.opencv.core.Point ocvPOut3 = new org.opencv.core.Point(Math.abs(maxX-minX), Math.abs(maxY-minY));
			org.opencv.core.Point ocvPOut4 = new org.opencv.core.Point(0, Math.abs(maxY-minY));
			List<org.opencv.core.Point> dest = new ArrayList<>();
			dest.add(ocvPOut1);
			dest.add(ocvPOut2);
			dest.add(ocvPOut3);
			dest.add(ocvPOut4);
			Mat endM = Converters.vector_Point2f_to_Mat(dest);
			Mat perspectiveTransform = Imgproc.getPerspectiveTransform(startM, endM);
			Mat mTarget = new Mat(channels.getHeight(), channels.getHeight(), CvType.CV_8UC4);
			// A mutable ARGB_8888 copy is used so bitmapToMat fills the four-channel RGBA Mat the
			// warp expects.
			Bitmap bmp32 = channels.copy(Bitmap.Config.ARGB_8888, true);
			Utils.bitmapToMat(bmp32, mTarget);
			Mat pMatRst = new Mat(new Size(Math.abs(maxX-minX), Math.abs(maxY-minY)), CvType.CV_8UC4);
			Imgproc.warpPerspective(mTarget, pMatRst, perspectiveTransform, new Size(Math.abs(maxX-minX),Math.abs(maxY-minY)));
			// The warped result is converted to RGB_565, which drops alpha and uses two bytes per
			// pixel.
			bitmap=Bitmap.createBitmap(pMatRst.cols(), pMatRst.rows(), Bitmap.Config.RGB_565);
			Utils.matToBitmap(pMatRst, bitmap);
		}catch (Exception e){
			e.printStackTrace();
			return channels;
		}

		return bitmap;
	}
	/**
	 * Built at field initialisation; onResume invokes it with SUCCESS after OpenCV loads.
	 */
	public OpenCvLoaderCallback openCvCallback = new OpenCvLoaderCallback(Activity_CameraPreview.this);

	/**
	 * Only delegates; the camera is opened in onResume and released in onPause.
	 */
	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

}
