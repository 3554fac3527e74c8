/*
 * Pans the owning PhotoView by (targetX, targetY) over 300 ms. Each run moves the view by that
 * frame's eased offset and reposts itself on the owner's handler until time is up. It then moves
 * the view by its display rect's left and top if either is nonzero.
 */
package app.animation;

import android.graphics.RectF;

public final class SmoothScroller implements Runnable {
  public final long startTime;
  public final PhotoView owner;
  public final double targetX;
  public final double targetY;
  public double currentX;
  public double currentY;
  public final double duration;

  public SmoothScroller(PhotoView owner, long startTime, double targetX, double targetY) {
    this.owner = owner;
    this.duration = 300.0D;
    this.startTime = startTime;
    this.targetX = targetX;
    this.targetY = targetY;
    this.currentX = 0.0D;
    this.currentY = 0.0D;
  }

  @Override
  public final void run() {
    long now = System.currentTimeMillis();
    // Clamping means a late frame, say 350 ms after start, uses 300 and becomes the final one.
    double elapsed = Math.min(this.duration, now - this.startTime);
    double easedX = this.owner.easing.easeOutCubic(elapsed, 0.0D, this.targetX, this.duration);
    double easedY = this.owner.easing.easeOutCubic(elapsed, 0.0D, this.targetY, this.duration);
    // Only the change since the previous frame is applied, so eased values 40 then 70 give moves
    // of 40 then 30.
    this.owner.moveBy(easedX - this.currentX, easedY - this.currentY);
    this.currentX = easedX;
    this.currentY = easedY;
    if (elapsed < this.duration) {
      this.owner.handler.post(this);
      return;
    }
    // Animation finished: correct any remaining offset of the displayed rect
    RectF rect = this.owner.getDisplayRect(this.owner.displayMode);
    float left = rect.left;
    float top = rect.top;
    if (left != 0.0F || top != 0.0F) {
      this.owner.moveBy(left, top);
    }
  }
}
