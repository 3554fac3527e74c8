/*
 * Draws a horizontal five-stop slider: a gradient bar, a white dot at each stop and a round
 * indicator that shows the selected stop's number. onLayout computes the stop positions once from
 * the view size. onTouchEvent moves the indicator by tap or drag and snaps it to the nearest stop.
 * onDraw paints from the shared fields these two leave behind. Each selection made by touch goes
 * to the ProcessChangeListener, while setSelectIndex sets the stop from code, counting from the
 * other end, and does not notify it.
 */
package com.example.faxtest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.appxy.tinyfax.R;

import app.util.ProcessChangeListener;

public class ProcessMenu extends View {
    /**
     * Thickness in pixels of the gradient bar, which is centred on the view's vertical midline.
     */
    public int barHeight = 40; //控制进度条宽度
    public float pointRadius = 5;  //控制停止点点半径
    /**
     * Replaced in the constructor from resources, as is pointRadius; it sets the indicator size,
     * the bar's inset at each side and the touch width that starts a drag.
     */
    public float buttonRadius = 40;  //控制圆点半径
    public int viewWidth;
    public int viewHeight;
    public boolean dragging = false;
    /**
     * indicatorX sits on one of the stopX values except during a drag, when it follows the finger.
     */
    public float indicatorX;
    public float indicatorY;
    /**
     * Stop x positions in pixels, filled in by onLayout; all are 0 until the first layout.
     */
    public int stopX0;
    public int stopX1;
    public int stopX2;
    public int stopX3;
    public int stopX4;
    /**
     * Stop index 0 to 4, counted from the left; it is also the digit drawn in the indicator.
     */
    public int selectIndex = 2;   //当前选择第几个
    public int edgePadding = 15; // 边缘间距
    public int itemSpacing; // 节点间距
    /**
     * Cleared after the first onLayout, so later size changes keep the first computed positions.
     */
    public boolean layoutPending = true; // 是否需要重新布局
    public ProcessChangeListener processChangeListener;
    public float textSize;
    /**
     * 0 draws the indicator ring in process_select_color; any other value draws it white.
     */
    public int nightMode;  //背景样式

    public ProcessMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonRadius = context.getResources().getDimension(R.dimen.process_btn_radio);
        pointRadius = context.getResources().getDimension(R.dimen.process_point_radio);
        textSize = context.getResources().getDimension(R.dimen.process_text_size);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //进度背景
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setDither(true);//防抖动
        paint.setStyle(Paint.Style.FILL);
        //设置线性渐变色
        Shader mShader3 = new LinearGradient(0, viewHeight / 2, viewWidth, viewHeight / 2,
                this.getResources().getColor(R.color.process_start), this.getResources().getColor(R.color.process_end), Shader.TileMode.CLAMP);
        //设置线性梯渐变
        paint.setShader(mShader3);
        RectF rect = new RectF();
        // The bar runs from buttonRadius to viewWidth - buttonRadius, so its ends sit under the
        // indicator at the outer stops.
        rect.set(buttonRadius, viewHeight / 2 - barHeight / 2, viewWidth - buttonRadius, viewHeight / 2 + barHeight / 2);
        canvas.drawRoundRect(rect, 50, 50, paint);

        //绘制停止点
        Paint pointPaint = new Paint();
        pointPaint.setAntiAlias(true);//抗锯齿
        pointPaint.setDither(true);//防抖动
        // One white fill paint draws the stop dots and then the indicator disc; its style changes
        // only after both.
        pointPaint.setColor(this.getResources().getColor(R.color.white));
        pointPaint.setStyle(Paint.Style.FILL);
        //节点0
        canvas.drawCircle(stopX0, viewHeight / 2, 5, pointPaint);
        //节点1
        canvas.drawCircle(stopX1, viewHeight / 2, 5, pointPaint);
        //节点2
        canvas.drawCircle(stopX2, viewHeight / 2, 5, pointPaint);
        //节点3
        canvas.drawCircle(stopX3, viewHeight / 2, 5, pointPaint);
        //节点4
        canvas.drawCircle(stopX4, viewHeight / 2, 5, pointPaint);

        //在当前指示器节点绘制圆圈
        //绘制填充圆
        canvas.drawCircle(indicatorX, indicatorY, buttonRadius, pointPaint);
        //绘制边框圆
        if (nightMode == 0) {
            pointPaint.setColor(this.getResources().getColor(R.color.process_select_color));
        } else {
            pointPaint.setColor(this.getResources().getColor(R.color.white));
        }
        // Switched after the fill, so an 8-pixel ring of the same radius is drawn over the disc's
        // edge, half of it outside buttonRadius.
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(8);
        canvas.drawCircle(indicatorX, indicatorY, buttonRadius, pointPaint);

        //绘制当前选择id
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(this.getResources().getColor(R.color.process_text_color));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting descent from half the line height puts the baseline so the ascent-to-descent
        // box is centred on indicatorY; for example, ascent -30 and descent 8 give a baseline at
        // indicatorY + 11.
        float textHeight = fm.descent - fm.ascent;
        String drawSpring = selectIndex + "";
        //通过Rect确定绘制文字时左下角的位置
        Rect rectD1 = new Rect();
        textPaint.getTextBounds(drawSpring, 0, drawSpring.length(), rectD1);
        int widthD = rectD1.width();
        // Only digit 1 is shifted left by its full bound width less 2 pixels; other digits move
        // left by half their width.
        if (selectIndex == 1) {
            canvas.drawText(selectIndex + "", indicatorX - widthD + 2, indicatorY + textHeight / 2 - fm.descent, textPaint);
        } else {
            canvas.drawText(selectIndex + "", indicatorX - widthD / 2, indicatorY + textHeight / 2 - fm.descent, textPaint);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutPending) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            indicatorX = viewWidth / 2;
            indicatorY = viewHeight / 2;

            // 计算提示器滑动的间距
            itemSpacing = (int) ((viewWidth - 2 * buttonRadius - 2 * (edgePadding + pointRadius)) / 4);

            // 计算每个节点的横坐标
            stopX0 = (int) (edgePadding + pointRadius + buttonRadius);
            stopX1 = stopX0 + itemSpacing;
            stopX2 = viewWidth / 2;
            stopX3 = stopX2 + itemSpacing;
            stopX4 = (int) (viewWidth - edgePadding - pointRadius - buttonRadius);
            // Places the indicator at the stored stop, so a setSelectIndex made before layout
            // takes effect here; an index outside 0 to 4 leaves it at the centre.
            switch (selectIndex) {
                case 0:
                    indicatorX = stopX0;
                    break;
                case 1:
                    indicatorX = stopX1;
                    break;
                case 2:
                    indicatorX = stopX2;
                    break;
                case 3:
                    indicatorX = stopX3;
                    break;
                case 4:
                    indicatorX = stopX4;
                    break;
            }
        }
        layoutPending = false; // 确保只在第一次布局时运行
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Not consuming the down event also means this view gets none of the rest of that gesture.
        if (!touchEnabled) {
            return false; // 不处理触摸事件
        }
        float x = event.getX();
        event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only x is tested, so a press at any height within buttonRadius of the indicator
                // starts a drag.
                if (x >= indicatorX - buttonRadius && x <= indicatorX + buttonRadius) {
                    dragging = true;
                } else {
                    dragging = false;
                    indicatorX = x;
                    // Each stop claims x up to half a gap past it; with the numbers above, a tap
                    // at 250 fails the 120 and 240 limits and passes 360, which selects stop 2.
                    if (x <= stopX0 + itemSpacing / 2) {
                        selectIndex = 0;
                        indicatorX = stopX0;
                    } else if (x <= stopX1 + itemSpacing / 2) {
                        selectIndex = 1;
                        indicatorX = stopX1;
                    } else if (x <= stopX2 + itemSpacing / 2) {
                        selectIndex = 2;
                        indicatorX = stopX2;
                    } else if (x <= stopX3 + itemSpacing / 2) {
                        selectIndex = 3;
                        indicatorX = stopX3;
                    } else {
                        selectIndex = 4;
                        indicatorX = stopX4;
                    }
                    invalidate();
                    if (processChangeListener != null) {
                        processChangeListener.onProcessChange(selectIndex);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Neither clamped nor snapped, so the indicator can leave the bar until
                    // ACTION_UP snaps it.
                    indicatorX = x;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Same snapping as a tap, applied to the release point; a drag notifies only here.
                if (dragging) {
                    dragging = false;
                    indicatorX = x;
                    if (x <= stopX0 + itemSpacing / 2) {
                        selectIndex = 0;
                        indicatorX = stopX0;
                    } else if (x <= stopX1 + itemSpacing / 2) {
                        selectIndex = 1;
                        indicatorX = stopX1;
                    } else if (x <= stopX2 + itemSpacing / 2) {
                        selectIndex = 2;
                        indicatorX = stopX2;
                    } else if (x <= stopX3 + itemSpacing / 2) {
                        selectIndex = 3;
                        indicatorX = stopX3;
                    } else {
                        selectIndex = 4;
                        indicatorX = stopX4;
                    }
                    invalidate();
                    if (processChangeListener != null) {
                        processChangeListener.onProcessChange(selectIndex);
                    }
                }
                break;
        }
        // Consuming every event while touch is enabled keeps MOVE and UP coming to this view.
        return true;
    }

    public void setSelectIndex(int index) {
        // Callers count from the right: 0 selects stop 4 and 4 selects stop 0.
        selectIndex = 4 - index;
        // Before layout only the index is stored, and onLayout positions the indicator from it
        // later.
        if (viewWidth > 0) {
            switch (selectIndex) {
                case 0:
                    indicatorX = stopX0;
                    break;
                case 1:
                    indicatorX = stopX1;
                    break;
                case 2:
                    indicatorX = stopX2;
                    break;
                case 3:
                    indicatorX = stopX3;
                    break;
                case 4:
                    indicatorX = stopX4;
                    break;
            }
            invalidate();
        }
    }

    /**
     * Returns the stored left-to-right index, not the value that was passed to setSelectIndex.
     */
    public int getSelectIndex() {
        return selectIndex;
    }

    public boolean touchEnabled = true;

    @Override
    public void setClickable(boolean clickable) {
        // super is not called, so View's own clickable flag is unchanged; this only switches touch
        // handling.
        this.touchEnabled = clickable;
    }

    public void setIsNight(int nightMode) {
        this.nightMode = nightMode;
    }

    public void setOnProcessChangeListener(ProcessChangeListener listener) {
        this.processChangeListener = listener;
    }
}
