/*
 * Drawable that shows a four-corner crop selection over a bitmap. It dims the canvas, draws the
 * source bitmap clipped to the quadrilateral, outlines it with corner circles and edge handles,
 * and draws a 3x magnifier around a touch point. The constructor stores the corners, computes the
 * side midpoints, sizes the magnifier from the display, then reorders the corners with
 * sortCorners. destRect must be set before draw, and touchX and touchY both at -1 hide the
 * magnifier. The corner setters replace one corner and update the two adjacent midpoints without
 * re-sorting.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import java.util.ArrayList;

public final class QuadSelectionDrawable extends Drawable
{
	/**
	 * The constructor replaces this with a tenth of the smaller display dimension.
	 */
	public int magnifierRadius = 80; //the radius of the magnifier (the circular zoomed image of the cursor)
	/**
	 * The circle is centred at (radius, radius), so it fills the square from 0 to twice the radius
	 * and is moved into place by translating the canvas.
	 */
	public Path circlePath = new Path(); //the circular path that'll clip the canvas around the cursor
	public Matrix magnifierMatrix = new Matrix();//the matrix that helps us transform the original bitmap
	public Paint magnifierPaint = new Paint(); 
	
	/**
	 * Both set to -1 means there is no active touch and the magnifier is skipped.
	 */
	public int touchX, touchY; //the position of the touch event (will be the center of the magnifying glass)
	
	public Point cornerA, cornerB, cornerC, cornerD;
	/**
	 * The midpoints of sides DA, AB, BC and CD. These Point objects are mutated in place by the
	 * setters, never replaced.
	 */
	public Point midDA, midAB,midBC, midCD; 
	public Context context;
	public Bitmap sourceBitmap = null;
	public Paint borderPaint;
	
	/**
	 * Sorts the four corners so that A is top-left, B is top-right, C is bottom right and D is bottom-left
	 */
	public void sortCorners()
	{
		ArrayList<Point> corners = new ArrayList<Point>();
		corners.add(cornerA);
		corners.add(cornerB);
		corners.add(cornerD);
		corners.add(cornerC);
		
		Point max_l, max_t, min_l, min_t;
		max_l = new Point();
		max_t = new Point();
		min_l = new Point();
		min_t=new Point();

		// Screen y grows downward, so the smallest y is the topmost corner. The strict comparison
		// keeps the earlier list entry on a tie.
		max_t = corners.get(0);
		int max_t_index=0;
		for(int i=1; i<4;i++)
		{
			if(max_t.y>corners.get(i).y )
			{
				max_t = corners.get(i);
				max_t_index=i;
			}
		}
		// After removing the topmost point, the second search finds the next-highest point among
		// the remaining three. The two points left over are the bottom pair.
		corners.remove(max_t_index);
		max_l = corners.get(0);
		max_t_index=0;
		for(int i=1; i<3;i++)
		{
			if(max_l.y>corners.get(i).y )
			{
				max_l = corners.get(i);
				max_t_index=i;
			}
		}
		corners.remove(max_t_index);
		min_t=corners.get(0);
		min_l=corners.get(1);
		
		// Example: the corners (10,10), (100,12), (8,90) and (95,95) give the top pair (10,10) and
		// (100,12), so A=(10,10) and B=(100,12). The bottom pair gives D=(8,90) and C=(95,95).
		if(max_t.x<max_l.x)//left most of the two top points
		{
			cornerA = max_t;
			cornerB = max_l;
		}
		else
		{
			cornerA = max_l;
			cornerB = max_t;
		}
		
		if(min_t.x<min_l.x)//left most of the two bottom points
		{
			cornerD = min_t;
			cornerC = min_l;
		}
		else
		{
			cornerD = min_l;
			cornerC = min_t;
		}

	}//sortcorners
	
	@Override
	public int getOpacity()
	{
		// 0 is PixelFormat.UNKNOWN.
		return 0;
	}
	
	/**
	 * A Drawable has to implement a method for setAlpha
	 */
	@Override
	public void setAlpha(int alpha) {}

	/**
	 * A Drawable has to implement a method for setColorFilter
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {}
	
	/**
	 * We override the Drawable's draw() method to actually paint to the given canvas
	 */
	@Override
	public void draw(Canvas canvas)
	{
		//draw a line around the square
		Path line = new Path();
		
		Paint btnPaint = new Paint();
		btnPaint.setStyle(Style.STROKE);
		btnPaint.setStrokeCap(Paint.Cap.ROUND);
		btnPaint.setAntiAlias(true);
		btnPaint.setColor(Color.rgb(30,35,66)); 
		btnPaint.setStrokeWidth(3);
		

		//Initialize behind the selection area with a semi-transparent dark gray color
		canvas.drawColor(0x32333333);
		
		//now on top of the sourceBitmap, and around the edge of this QuadSelectionDrawable, use a clip 
		//path to get rid of the color drawn above.
		canvas.save();
		
		// The closed A-B-C-D path becomes the clip, so the bitmap appears only inside the
		// selection over the dimmed background.
		Path contour = new Path();
		contour.moveTo(cornerA.x, cornerA.y);
		contour.lineTo(cornerB.x, cornerB.y);
		contour.lineTo(cornerC.x, cornerC.y);
		contour.lineTo(cornerD.x, cornerD.y);
		contour.lineTo(cornerA.x, cornerA.y);
		contour.close();
		
		canvas.clipPath(contour);
		
		// The whole source bitmap is scaled into destRect.
		Rect bitmapRect = new Rect();
		bitmapRect.bottom = sourceBitmap.getHeight();
		bitmapRect.top = 0;
		bitmapRect.left = 0;
		bitmapRect.right = sourceBitmap.getWidth();
		
		canvas.drawBitmap(sourceBitmap, bitmapRect, destRect, null);
		
		//restore the saved clip
		canvas.restore();
		
		btnPaint.setColor(Color.rgb(0, 117, 255));
			btnPaint.setAntiAlias(true); 
		// Adds anti-aliasing and bitmap filtering to every paint used on this canvas from here on.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		
		line.moveTo(cornerA.x, cornerA.y);
		line.lineTo(cornerB.x, cornerB.y);
		line.lineTo(cornerC.x,cornerC.y);
		line.lineTo(cornerD.x, cornerD.y);
		line.close();
		btnPaint.setStrokeWidth(4);
		
		btnPaint.setStyle(Style.STROKE); 
		// draw line to the parent canvas.
		canvas.drawPath(line, btnPaint);    
		btnPaint.setStyle(Style.FILL); 
		// A blue radius-30 disc under a white radius-24 disc leaves a 6-pixel blue ring at each
		// corner.
		canvas.drawCircle(cornerA.x, cornerA.y, 30, btnPaint);    
		canvas.drawCircle(cornerB.x, cornerB.y, 30, btnPaint);    
		canvas.drawCircle(cornerD.x, cornerD.y, 30, btnPaint);    
		canvas.drawCircle(cornerC.x, cornerC.y, 30, btnPaint);    
		
		Paint whiteCircle = new Paint();
		whiteCircle.setStyle(Paint.Style.FILL);
		whiteCircle.setColor(Color.WHITE);
		whiteCircle.setAntiAlias(true);
		
		canvas.drawCircle(cornerA.x, cornerA.y, 24, whiteCircle); 
		canvas.drawCircle(cornerB.x, cornerB.y, 24, whiteCircle);  
		canvas.drawCircle(cornerD.x, cornerD.y, 24, whiteCircle);  
		canvas.drawCircle(cornerC.x, cornerC.y, 24, whiteCircle);  

		
		// The handle is normally loaded by the constructor and is reloaded here only if it has
		// become null.
		if(handleBitmap == null)
			handleBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231039);
		// One handle is drawn at the middle of each side, rotated to that side's direction.
		drawEdgeBitmap(canvas, btnPaint, cornerA, cornerD, handleBitmap);
		drawEdgeBitmap(canvas, btnPaint, cornerA, cornerB, handleBitmap);
		drawEdgeBitmap(canvas, btnPaint, cornerB, cornerC, handleBitmap);
		drawEdgeBitmap(canvas, btnPaint, cornerD, cornerC, handleBitmap);       

        //Draw the magnifying glass on the touch event
		
		if(this.touchY != -1 || this.touchX != -1)
		{
			//if touch coordinates aren't default, draw magnifying glass at the location
			canvas.save();
			
			//if the touch is in the upper-left part of the image, draw the mag glass at the right
			if (this.touchX < sourceBitmap.getWidth() /2 && this.touchY < sourceBitmap.getWidth()/2) 
			{
				// This puts the magnifier's right edge 10 pixels inside the bitmap's right edge.
				// For example, width 1080 and radius 108 give x = 1080 - 216 - 10 = 854.
				canvas.translate(sourceBitmap.getWidth()-(this.magnifierRadius*2) - 10, 10); 
			}
			else 
			{
				//otherwise, draw it at the left
				canvas.translate(10, 10);
			}
			
			//draw the white border around the magnifying glass
			magnifierPaint.setColor(Color.WHITE);
			// The white border is stroked before the clip, so its outer half of the stroke stays
			// visible around the zoomed image.
			magnifierPaint.setStrokeWidth(5);
			canvas.drawPath(circlePath, magnifierPaint);
			//reset the paint to black
			magnifierPaint.setColor(Color.BLACK);
			magnifierPaint.setStrokeWidth(3);
			// Together with the following translate, the clip maps the 3x-scaled pixel (touchX,
			// touchY) to the circle centre. For example, a touch at (200,150) with radius 100
			// translates by (-500,-350), so the scaled point (600,450) lands at (100,100).
			canvas.clipPath(circlePath);
	
			//translate canvas so that the touch event is at the centre of canvas
			canvas.translate(this.magnifierRadius-(this.touchX*3), this.magnifierRadius-(this.touchY*3));
			
			//draw the magnifyred bitmap on canvas
			canvas.drawBitmap(sourceBitmap, magnifierMatrix, null);
		
			// Drops the circular clip and both translations before the ring is drawn.
			canvas.restore();
			
			//draw the blue ring and cross hair of the magnifying glass
			canvas.save();
			
			// The same placement test as above, so the ring lands exactly over the zoomed circle.
			if (this.touchX < sourceBitmap.getWidth() / 2 && this.touchY < sourceBitmap.getWidth() / 2) 
			{
				canvas.translate(sourceBitmap.getWidth() - (this.magnifierRadius * 2) - 10, 10);
			} 
			else 
			{
				canvas.translate(10, 10);
			}
			
			// A blue 5-pixel ring drawn unclipped over the white border.
			magnifierPaint.setColor(Color.rgb(33,149,243));
			magnifierPaint.setStrokeWidth(5);
			canvas.drawPath(circlePath, magnifierPaint);
			magnifierPaint.setColor(Color.BLACK);
			magnifierPaint.setStrokeWidth(2);
			// After the restore, the crosshair is drawn in untranslated coordinates, so the
			// 10-pixel margin is added by hand in each line.
			canvas.restore();
			
			// Each crosshair line is 30 pixels long and centred on the magnifier centre, at (width
			// - radius - 10, radius + 10) here.
			if (this.touchX < sourceBitmap.getWidth()/2 && this.touchY < sourceBitmap.getWidth()/2) 
			{
				// horizontal sight
				canvas.drawLine(sourceBitmap.getWidth()-magnifierRadius-10-15, magnifierRadius+10,
						sourceBitmap.getWidth()-magnifierRadius-10+15, magnifierRadius+10, magnifierPaint);
				
				// vertical sight
				canvas.drawLine(sourceBitmap.getWidth()-magnifierRadius-10, magnifierRadius-15+10,
						sourceBitmap.getWidth()-magnifierRadius-10, magnifierRadius+15+10, magnifierPaint);
			} 
			else 
			{
				// The left placement centres the crosshair at (radius + 10, radius + 10).
				canvas.drawLine(magnifierRadius-15+10, magnifierRadius+10,
						magnifierRadius+15+10, magnifierRadius+10, magnifierPaint);
				// verticle sight
				canvas.drawLine(magnifierRadius+10, magnifierRadius-15+10,
						magnifierRadius+10, magnifierRadius+15+10, magnifierPaint);
			}
			
		}
	}//draw


	public QuadSelectionDrawable(Context ctx,Point a, Point b, Point c, Point d, Bitmap source)
	{
		super(); //superclass Drawable's constructor
		
		//initialize the border paint
		borderPaint = new Paint();
		borderPaint.setARGB(200, 50, 50, 50);
		borderPaint.setStrokeWidth(1);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setAntiAlias(true); 
		borderPaint.setColor(Color.WHITE);

		context = ctx;
		// -1 hides the magnifier until a touch position is set.
		touchX = touchY = -1;
		
		//set class level instance of corners A, B, C, D
		cornerA = a; cornerC=c; cornerB=b; cornerD=d; 

		//initialize the mid Points.
		midDA = new Point(); midAB = new Point(); midBC = new Point(); midCD = new Point();
		// Each midpoint is half the difference added to the first corner, using integer division
		// that truncates toward zero. For example, A=(10,10) and D=(8,90) give midDA=(9,50).
		midDA.x = (cornerD.x - cornerA.x)/2+cornerA.x;
		midDA.y =(cornerD.y - cornerA.y)/2+cornerA.y;
		midAB.x = (cornerB.x - cornerA.x)/2+cornerA.x;
		midAB.y = (cornerB.y - cornerA.y)/2+cornerA.y;
		midBC.x = (cornerC.x - cornerB.x)/2+cornerB.x;
		midBC.y = (cornerC.y - cornerB.y)/2+cornerB.y;
		midCD.x = (cornerD.x - cornerC.x)/2+cornerC.x;
		midCD.y =(cornerD.y - cornerC.y)/2+cornerC.y;
		
		//the edge-resizing handle image
		handleBitmap = BitmapFactory.decodeResource(ctx.getResources(), 2131231039);
		
		// The magnifier radius comes from the display size. For example, a 1080x1920 display gives
		// min 1080 / 10 = 108.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		int width  = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		magnifierRadius = (Math.min(width, height)) / 10;
		
		int stripWidth = magnifierRadius/4;

		//set our source bitmap
		this.sourceBitmap = source;
		
		// prepare the circular path
		circlePath.addCircle(magnifierRadius, magnifierRadius,
				magnifierRadius, Path.Direction.CW);

		// set the manifier drawing matrix
		this.magnifierMatrix.setScale(3,3); //how much zoom we need

		// prepare the paint
		magnifierPaint.setColor(Color.BLACK);
		magnifierPaint.setStrokeWidth(3);
		magnifierPaint.setStrokeCap(Paint.Cap.ROUND);
		magnifierPaint.setAntiAlias(true);
		magnifierPaint.setStyle(Paint.Style.STROKE);
		
		//sort the corners in the right order
		sortCorners();
		
		
	}
	
	/**
	 * Simple method to draw the little edge-resizing bitmap at the right orientation on an edge
	 */
	public void drawEdgeBitmap(Canvas c, Paint p,Point p1,Point p2, Bitmap b)
	{
		// The handle's centre is the midpoint of the edge from p1 to p2.
		int cx, cy; 
		cx =0; cy=0;
		
		double wdiff, hdiff; wdiff=hdiff=0;
		//X-coord difference and Y-coord difference
		wdiff = (double)(p2.x - p1.x); 
		hdiff = (double)(p2.y - p1.y);
		
		cx = (int)(wdiff/2.f +p1.x);
		cy = (int) (hdiff/2.f+p1.y);
		
		//get the angle in radiun of the line which connect the two points
		float theta=0.f; double angle=0.f;
		// A vertical edge would divide by zero, so its angle is fixed at plus or minus 90 degrees
		// according to the y direction.
		if(wdiff==0.f)
		{
			angle = (hdiff>0.f) ? 1.5707963267948966:-1.5707963267948966;
			theta = (hdiff>0.f) ? 90.f:-90.f;
		}
		else
		{
			// atan yields -90 to 90 degrees, so an edge and its reverse get the same rotation.
			angle = Math.atan((hdiff*1.f/(wdiff*1.f)));
			theta = (float)Math.toDegrees(angle);
		}
		
		//get half the diagonal length of the bitmap
		double scaleX = (1.f*((double)b.getWidth()));
		double scaleY = (1.f*((double)b.getHeight()));
		// Half the bitmap's diagonal, rotated by the edge angle plus the diagonal's own angle, is
		// the vector from the rotated bitmap's top-left to its centre. For example, a 40x20 bitmap
		// on a horizontal edge gives an offset of (20,10).
		double diagAngle = Math.atan(scaleY/scaleX);
		double hypotHalfLenth = Math.pow(scaleX/2., 2.);
		hypotHalfLenth = Math.sqrt(Math.pow(scaleY/2., 2.) + hypotHalfLenth);
		
		//the rotated angle of the final bitmap
		angle+=diagAngle; 
		scaleX = hypotHalfLenth*Math.cos(angle);
		scaleY = hypotHalfLenth*Math.sin(angle);
		
		cx = (int)(cx - scaleX);
		cy = (int)(cy - scaleY);
		c.save();
		c.translate(cx, cy);

		Matrix m = new Matrix();
		m.setRotate(theta);
		// Matrix.setRotate turns the bitmap about its top-left, which the subtracted offset
		// compensates for so the bitmap centres on the edge.
		c.drawBitmap(b, m, p);
		c.restore();
	}
	
	/**
	 * Set who is the cornerA
	 * @param a
	 */
	public void setCornerA(Point a)
	{
		// The point is stored by reference, and the corners are not re-sorted, so a caller must
		// keep the A-B-C-D order itself.
		cornerA = a;
		//automatically change midPoints because of this.
		//=> DA + AB
		midDA.x = (cornerD.x - cornerA.x)/2+cornerA.x;
		midDA.y =(cornerD.y - cornerA.y)/2+cornerA.y;
		midAB.x = (cornerB.x - cornerA.x)/2+cornerA.x;
		midAB.y = (cornerB.y - cornerA.y)/2+cornerA.y;
	}
	/**
	 * Set who is cornerD
	 * @param d
	 */
	public void setCornerD(Point d)
	{
		// Only the midpoints of DA and CD depend on D, so only those two are recomputed.
		cornerD = d;
		//automatically change midPoints because of this.
		//=> DA + CD
		midDA.x = (cornerD.x - cornerA.x)/2+cornerA.x;
		midDA.y =(cornerD.y - cornerA.y)/2+cornerA.y;
		midCD.x = (cornerD.x - cornerC.x)/2+cornerC.x;
		midCD.y =(cornerD.y - cornerC.y)/2+cornerC.y;
	}
	
	/**
	 * Sets who is corner B
	 * @param b
	 */
	public void setCornerB(Point b)
	{
		// Only the midpoints of AB and BC depend on B.
		cornerB = b;
		//automatically change midPoints because of this.
		//=> AB + BC 
		midAB.x = (cornerB.x - cornerA.x)/2+cornerA.x;
		midAB.y = (cornerB.y - cornerA.y)/2+cornerA.y;


		midBC.x = (cornerC.x - cornerB.x)/2+cornerB.x;
		midBC.y = (cornerC.y - cornerB.y)/2+cornerB.y;
	}
	/**
	 * Sets who is corner C
	 * @param c
	 */
	public void setCornerC(Point c)
	{
		// Only the midpoints of BC and CD depend on C.
		cornerC = c;
		//automatically change midPoints because of this.
		//=> DC + BC 
		
		midBC.x = (cornerC.x - cornerB.x)/2+cornerB.x;
		midBC.y = (cornerC.y - cornerB.y)/2+cornerB.y;
		
		
		midCD.x = (cornerD.x - cornerC.x)/2+cornerC.x;
		midCD.y =(cornerD.y - cornerC.y)/2+cornerC.y;
	}
	
	/**
	 * draw passes this as the bitmap destination, so it must be assigned before the first draw.
	 */
	public RectF destRect; 

	/**
	 * A single bitmap shared by all four edge handles.
	 */
	public Bitmap handleBitmap;
}
