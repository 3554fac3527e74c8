/*
 * Shows one page image of a shared list in a zoomable view and lets the user crop it as a
 * document, keeping that list in step. The shared application object holds two aligned lists:
 * "names" gives the source image used for processing, and "paths" gives the image shown and
 * replaced on save. The first enhance press decodes the source on a worker thread, runs corner
 * detection on a filtered temporary copy, and posts message 0. The handler then builds a CropView
 * from the detected corners. Save warps the chosen quadrilateral, enhances it, writes a new JPEG,
 * replaces that item's path, and posts message 1 to finish.
 */
package com.example.faxtest;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.appxy.tinyfax.R;
import com.appxy.tools.LibImgFun;

import app.crop.BitmapUtils;
import app.crop.CropView;
import app.util.AppUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.filter.DefaultFilter;
import app.filter.ImageFilterChain;
import filters.FilterParams;
import app.filter.ImageEnhancer;

import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class Activity_ListDetail extends AppCompatActivity {

	public MyApplication application;
	public ImageView  backButton,deleteButton,enhanceButton,saveButton;
	public CropView cropView;

	/**
	 * Set on the first enhance press and never cleared, so later presses only toggle the crop
	 * view.
	 */
	public boolean processed =false;
    /**
     * True after the crop view was reset to the whole image; save then finishes without writing
     * anything.
     */
    public boolean paused=false;
	/**
	 * Position of the item in both shared lists, from the "id" extra (defaults to 0).
	 */
	public int itemIndex=0;

	public ImageViewTouch imageView;
	public Activity_ListDetail activity;
	/**
	 * Filled only by the enhance worker; the bitmap decoded in onCreate is a local that shadows
	 * this field, so this stays null until detection runs.
	 */
	public Bitmap bitmap,scaledBitmap;

	@SuppressLint("InlinedApi")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		this.supportRequestWindowFeature(1);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_color));

		cornerCoords = new int[8];
		Intent intent = getIntent();
		itemIndex = intent.getIntExtra("id",0);
		setContentView(R.layout.piclistdec);
		application = MyApplication.getInstance(this);

		backButton = (ImageView) findViewById(R.id.listdecback);
		deleteButton = (ImageView) findViewById(R.id.listdecdelete);
		enhanceButton = (ImageView) findViewById(R.id.listdecfull);
		saveButton = (ImageView) findViewById(R.id.listdecsave);
		imageView=(ImageViewTouch) findViewById(R.id.listdecimage);

		cropContainer = (LinearLayout) findViewById(R.id.listdetect_layout);
		progressBar=(ProgressBar) findViewById(R.id.progress_bar);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Removes the same index from both lists, which keeps them aligned only if they have equal
		// length on entry.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> localnames = application.names;
				localnames.remove(itemIndex);
				ArrayList<String> localpaths = application.paths;
				localpaths.remove(itemIndex);
				application.paths=localpaths;
				application.names=localnames;
				finish();

			}
		});
		enhanceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// First press: start detection. processed is set before the thread starts, so a
				// second tap during detection goes to the toggle branch, where cropView is still
				// null and nothing happens.
				if(!processed) {
					processed =true;
					enhanceButton.setImageResource(R.drawable.magj2);
					progressBar.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {

							ArrayList<Integer> sizearray=BitmapUtils.getImageSize(application.names.get(itemIndex));
							bitmap=application.decodeSampledBitmap(application.names.get(itemIndex), sizearray.get(0), sizearray.get(1));
							if(bitmap ==null) {
								try {
									bitmap= BitmapFactory.decodeStream(new FileInputStream(new File(application.names.get(itemIndex))));
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}
							// Limit the pixel count according to the available heap
							ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
							// Pixel budget scales with the large heap class; for example 256 MB
							// gives 256*130000/8 = 4,160,000 pixels. The 8,000,000 cap applies
							// from 493 MB upward.
							int memoryClass = manager.getLargeMemoryClass();
							int maxpix=memoryClass*130000/8;
							if(maxpix >8000000) {
								maxpix =8000000;
							}
							if(bitmap.getWidth()*bitmap.getHeight()<maxpix) {

							}else {
								// Uniform factor that brings the area down to maxpix: a 4000x3000
								// image (12,000,000 px) with maxpix 4,160,000 scales by
								// sqrt(0.3467) ≈ 0.589, giving about 2355x1766.
								float scale = (float) (Math.sqrt((float) maxpix / (bitmap.getWidth() * bitmap.getHeight())));
								Matrix matrix=new Matrix();
								matrix.postScale(scale, scale);
								bitmap= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
							}
							// Landscape images are turned 90 degrees so detection, display and
							// cropping all work on a portrait bitmap.
							if (bitmap.getWidth()>bitmap.getHeight()){
								Matrix matrix = new Matrix();
								matrix.postRotate(90);
								bitmap =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);;
							}
							File libpath = new File(AppUtils.getFileDataPath(activity) + "/picture");
							libpath.mkdirs();
							Timestamp tsTemp = new Timestamp(System.currentTimeMillis());
							SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
							String ts = df.format(tsTemp);

							// Filtered temporary copy used for corner detection
							File picfile = new File(libpath.getPath() + "/" + ts + ".temp");
							try {
								BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(picfile));
								// Only this size-limited copy goes through the three filter
								// chains, each a fresh ImageFilterChain. The bitmap field stays
								// unfiltered for display and warping.
								Bitmap tempBitmap = BitmapUtils.limitSize(bitmap);
								ImageFilterChain chain = new ImageFilterChain(activity);
								chain.setFilter(new FilterParams(4));
								tempBitmap =chain.getFilteredBitmap(tempBitmap);
								chain = new ImageFilterChain(activity);
								chain.setFilter(new DefaultFilter());
								tempBitmap = chain.getFilteredBitmap(tempBitmap);
								chain = new ImageFilterChain(activity);
								chain.setFilter(new FilterParams());
								tempBitmap = chain.getFilteredBitmap(tempBitmap);
								tempBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
								bos.flush();
								bos.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Detection reads the temporary JPEG from disk, so the file must be
							// fully written and closed before this call. It is deleted right
							// after.
							detectedCorners=LibImgFun.ImgFunInt(picfile.getPath());
							if (picfile.exists()) {
								picfile.delete();
							}
							// The bitmap and detectedCorners fields are read by the handler on the
							// main thread, after this message arrives.
							Message message = new Message();
							message.what = 0;
							handler.sendMessage(message);
						}
					}).start();
				}else if (cropView != null) {
					// Toggles between the user's crop points and a reset view; the icon shows
					// which state is active.
					if (paused) {
						enhanceButton.setImageResource(R.drawable.magj2);
						cropView.syncCropPoints();
						paused=false;
					} else {
						enhanceButton.setImageResource(R.drawable.magj);
						cropView.resetToImage();
						paused=true;
					}
				}

			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detection has started but the crop view does not exist yet, so saving is
				// ignored.
				if (processed && cropView == null) {
					return;
				}
				if(!paused&&processed) {

					progressBar.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// CropView points are in scaled-bitmap coordinates. Dividing by the
							// same scale the handler used maps them back onto the bitmap, e.g. 400
							// at scale 0.8 becomes 500.
							final int[] mCropPoints = cropView.getPoint();
							for (int i =0; i < mCropPoints.length; i++) {
								mCropPoints[i] =(int)(mCropPoints[i] / scale);
							}
							try {
								Point p1 = new Point();
								Point p2 = new Point();
								Point p3 = new Point();
								Point p4 = new Point();
								p1.x = mCropPoints[0];
								p1.y = mCropPoints[1];
								p2.x = mCropPoints[2];
								p2.y = mCropPoints[3];
								p3.x = mCropPoints[4];
								p3.y = mCropPoints[5];
								p4.x = mCropPoints[6];
								p4.y = mCropPoints[7];
								// Axis-aligned bounding box of the four corners; it sets the
								// output size. For corners (10,20),(110,15),(120,200),(5,210):
								// left 5, right 120, top 15, bottom 210, so the result is 115x195.
								int left=0,right=0,top=0,bottom=0;
								if(p1.y<p2.y){
									top = p1.y;
								}else{
									top = p2.y;
								}
								if(top > p3.y){
									top = p3.y;
								}
								if(top>p4.y){
									top = p4.y;
								}
								if(p1.y>p2.y){
									bottom = p1.y;
								}else{
									bottom = p2.y;
								}
								if(bottom<p3.y){
									bottom = p3.y;
								}
								if(bottom<p4.y){
									bottom = p4.y;
								}
								if(p1.x<p2.x){
									left = p1.x;
								}else{
									left = p2.x;
								}
								if(left > p3.x){
									left = p3.x;
								}
								if(left>p4.x){
									left = p4.x;
								}
								if(p1.x>p2.x){
									right = p1.x;
								}else{
									right = p2.x;
								}
								if(right<p3.x){
									right = p3.x;
								}
								if(right<p4.x){
									right = p4.x;
								}
								float p1_x_2 = (float)Math.round(mCropPoints[0]);
								float p1_y_2 = (float)Math.round(mCropPoints[1]);
								org.opencv.core.Point p1_2 = new org.opencv.core.Point(p1_x_2,p1_y_2);
								float p2_x_2 = (float)Math.round(mCropPoints[2]);
								float p2_y_2 = (float)Math.round(mCropPoints[3]);
								org.opencv.core.Point p2_2= new org.opencv.core.Point(p2_x_2,p2_y_2);
								float p3_x_2 = (float)Math.round(mCropPoints[4]);
								float p3_y_2 = (float)Math.round(mCropPoints[5]);
								org.opencv.core.Point p3_2 = new org.opencv.core.Point(p3_x_2,p3_y_2);
								float p4_x_2 = (float)Math.round(mCropPoints[6]);
								float p4_y_2 = (float)Math.round(mCropPoints[7]);
								org.opencv.core.Point p4_2 = new org.opencv.core.Point(p4_x_2,p4_y_2);
								List<org.opencv.core.Point> listnew = new ArrayList<org.opencv.core.Point>();
								listnew.add(p1_2);
								listnew.add(p2_2);
								listnew.add(p3_2);
								listnew.add(p4_2);
								Mat src= Converters.vector_Point2f_to_Mat(listnew);
								// Destination corners follow the source order of top-left,
								// top-right, bottom-right, bottom-left. The quadrilateral is
								// therefore stretched onto the full bounding-box rectangle.
								org.opencv.core.Point p1_dst = new org.opencv.core.Point(0f, 0f);
								org.opencv.core.Point p2_dst = new org.opencv.core.Point(
										Math.abs(right-left), 0f);
								org.opencv.core.Point p3_dst = new org.opencv.core.Point(
										Math.abs(right-left), Math.abs(bottom-top));
								org.opencv.core.Point p4_dst = new org.opencv.core.Point(
										0f, Math.abs(bottom-top));
								List<org.opencv.core.Point> dstnew = new ArrayList<org.opencv.core.Point>();
								dstnew.add(p1_dst);
								dstnew.add(p2_dst);
								dstnew.add(p3_dst);
								dstnew.add(p4_dst);
								Mat warp_mat = Imgproc.getPerspectiveTransform(src, Converters.vector_Point2f_to_Mat(dstnew));
								Mat original = new Mat (bitmap.getHeight(),
										bitmap.getHeight(), CvType.CV_8UC4);
								// Utils.bitmapToMat needs ARGB_8888 or RGB_565 input, so a mutable
								// ARGB_8888 copy is converted.
								Bitmap bpmp32 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
								Utils.bitmapToMat(bpmp32, original);
								Mat rotateImage = new Mat(new Size(Math.abs(right-left),
										Math.abs(bottom-top)), CvType.CV_8UC4);
								Imgproc.warpPerspective(original, rotateImage, warp_mat, new Size(
										Math.abs(right-left), Math.abs(bottom-top)));
								Bitmap warped = Bitmap.createBitmap(rotateImage.cols(),  rotateImage.rows(),Bitmap.Config.RGB_565);
								Utils.matToBitmap(rotateImage, warped);
								bitmap = warped;

							} catch (Exception e) {
								e.printStackTrace();
							}
							bitmap =  ImageEnhancer.enhance(activity,3, bitmap);
							long currentTimeMillis = System.currentTimeMillis();
							Timestamp tsTemp = new Timestamp(currentTimeMillis);
							// Millisecond precision, so two saves in the same second get different
							// file names. The name has no extension.
							SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
							String ts = df.format(tsTemp);
							String newpath = AppUtils.getFileDataPath(activity) + "/Documents/" + ts;
							File picfile = new File(newpath);
							picfile.getParentFile().mkdirs();
							try {
								FileOutputStream fos = new FileOutputStream(picfile);
								BufferedOutputStream bos = new BufferedOutputStream(fos);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
								bos.flush();
								bos.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Only the displayed path changes; names[itemIndex] keeps pointing at
							// the source image.
							ArrayList<String> localpaths = application.paths;
							localpaths.set(itemIndex,newpath);
							application.paths=localpaths;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}).start();
				}else{
					finish();
				}

			}
		});
		final ArrayList<Integer> sizearray=BitmapUtils.getImageSize(application.paths.get(itemIndex));
		Bitmap bitmap = application.decodeSampledBitmap(application.paths.get(itemIndex), sizearray.get(0), sizearray.get(1));
		if(bitmap ==null) {
			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(application.paths.get(itemIndex))));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		imageView.setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		imageView.setImageBitmap(bitmap, imageView.getDisplayMatrix(), -1f, -1f);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// initDebug loads OpenCV in-process. Only on success is the callback told the manager
		// connected, without any service binding.
		if (OpenCVLoader.initDebug()) {
			loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
	public ProgressBar progressBar;
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public final void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progressBar.setVisibility(View.GONE);
			if (msg.what == 0) {
				if (bitmap != null){
					// Detected corners refer to an image 250 pixels wide
					float scaleWidth = ((float) bitmap.getWidth()) / 250;
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// With no result, or an all-zero result, the crop starts at the whole image.
					// The order is top-left, top-right, bottom-right, bottom-left as x,y pairs.
					if(detectedCorners == null){
						cornerCoords[0] = 0;
						cornerCoords[1] = 0;
						cornerCoords[2] =  width;
						cornerCoords[3] = 0;
						cornerCoords[4] = width;
						cornerCoords[5] = height;
						cornerCoords[6] = 0;
						cornerCoords[7] = height;

					}else{
						if(detectedCorners[0] == 0&& detectedCorners[1] == 0&& detectedCorners[2] == 0&& detectedCorners[3] == 0&& detectedCorners[4] == 0
								&& detectedCorners[5] == 0&& detectedCorners[6] == 0&& detectedCorners[7] == 0){
							cornerCoords[0] = 0;
							cornerCoords[1] = 0;
							cornerCoords[2] =  width;
							cornerCoords[3] = 0;
							cornerCoords[4] = width;
							cornerCoords[5] = height;
							cornerCoords[6] = 0;
							cornerCoords[7] = height;
						}else{
							for (int i = 0; i < 8; i++) {
								cornerCoords[i] = (int) (detectedCorners[i] * scaleWidth);
							}
						}


					}
					topLeft = new Point(
							cornerCoords[0], cornerCoords[1]);
					topRight = new Point(
							cornerCoords[2], cornerCoords[3]);
					bottomRight = new Point(
							cornerCoords[4],cornerCoords[5]);
					bottomLeft = new Point(
							cornerCoords[6],cornerCoords[7]);

					float containerHeight = imageView.getHeight();
					float containerWidth = imageView.getWidth();
					float endX = 0+containerWidth;
					float endY = 0+containerHeight;
					// Fits by height first, then by width if that overflows. For a 1080x1600 view,
					// a 1000x2000 bitmap gets 0.8 (800 ≤ 1080). A 2000x1000 bitmap would get 1.6,
					// overflow, and fall back to 1080/2000 = 0.54.
					scale =(endY - 0) / bitmap.getHeight();
					if (bitmap.getWidth() * scale > containerWidth){
						scale = (endX - 0) / bitmap.getWidth();
					}
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					try {
						// The max(1, …) guard keeps createBitmap from receiving a zero width or
						// height.
						scaledBitmap =  Bitmap.createBitmap(bitmap, 0, 0, Math.max(1, width),
								Math.max(1, height), matrix, true);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Corners are scaled by the same factor, so they line up with scaledBitmap
					// inside the CropView. The save path divides by scale to undo this.
					for (int i = 0; i < 8; i++) {
						cornerCoords[i] = (int) (cornerCoords[i] * scale);
					}
					topLeft = new Point(
							cornerCoords[0], cornerCoords[1]);
					topRight = new Point(
							cornerCoords[2], cornerCoords[3]);
					bottomRight = new Point(
							cornerCoords[4],cornerCoords[5]);
					bottomLeft = new Point(
							cornerCoords[6],cornerCoords[7]);

					try {
						// The zoom view is hidden and the crop container's contents are replaced,
						// so repeated handling never stacks two CropViews.
						imageView.setVisibility(View.INVISIBLE);

						cropView = new CropView(activity, scaledBitmap, topLeft,
								topRight, bottomRight, bottomLeft,
								cropContainer.getWidth(), cropContainer.getHeight());

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						cropContainer.removeAllViewsInLayout();
						cropContainer.addView(cropView, params);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 1) {
				// Save finished and paths was already updated, so the screen closes.
				finish();
			}
		};
	};
	public OpenCvLoaderCallback loaderCallback  = new OpenCvLoaderCallback(this);
	public LinearLayout cropContainer;
	public Point topLeft,topRight,bottomRight,bottomLeft;
	public int[] cornerCoords;
	public int[] detectedCorners;
	/**
	 * Display scale set by the handler and read by the save thread. It stays 1 until detection
	 * completes.
	 */
	public float scale = 1;
}
