/*
 * Lets the user place a tilt mask over a bitmap by touch and draws the bitmap cut by that mask,
 * fading a shade layer when the mask type changes. The controller keeps one TiltModel per mode,
 * each with its own matrix and shaders, and currentModel points at one of them. onTouchEvent
 * rewrites currentModel.matrix from a matrix saved at gesture start, has the model rebuild its
 * shaders, copies them into primaryPaint and secondaryPaint, and invalidates the view. draw
 * composes each frame in a layer with those paints. startAnimation posts FadeRunnable, which steps
 * shadePaint's alpha through alphaAt until the step reaches totalSteps.
 */
package com.bramerel.awesome.filter.grid.tilt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

public class TiltController
{
  /**
   * Scale applied to the bitmap both in draw, through imageMatrix, and in the static drawMasked;
   * being static, it is shared by every controller.
   */
  static float initialScale = 2.5F;

  // Alpha for an animation step: ramps up, holds at the maximum, then ramps down.
  int alphaAt(int step) {
    // With totalSteps 51 and stepRange 8, centerIndex is 26, and startAnimation sets stepSize to
    // 230 / 18 = 12. Step 17 is caught here and returns the maximum one step early.
    if (step == centerIndex - stepRange - 1) {
      return maxAlpha;
    }
    // Rising ramp: for example, step 10 gives 10 × 12 = 120.
    if (step < centerIndex - stepRange) {
      return step * stepSize;
    }
    // Falling ramp past step 34: step 40 gives (51 − 40) × 12 = 132 and step 51 gives 0. Steps 18
    // to 34 hold at 230.
    if (step > centerIndex + stepRange) {
      return (totalSteps - step) * stepSize;
    }

    return maxAlpha;
  }

  long startTime;
  Paint bitmapPaint;
  Bitmap bitmap;
  int width;
  int height;
  Matrix imageMatrix;
  Matrix savedMatrix;
  /**
   * 0 means idle, 1 means a one-finger drag, 2 means a two-finger scale and rotate.
   */
  private int touchMode;
  private PointF touchDown;
  private PointF midPoint;
  float startSpan;
  /**
   * Set to a fresh array when a second finger goes down and nulled on down and up; the move
   * handler rotates only while it is non-null.
   */
  float[] pointerCoords;
  TiltModel linearModel;
  TiltModel radialModel;
  TiltModel noneModel;
  TiltModel currentModel;
  View view;
  float startRotation;
  float currentRotation;
  Paint shadePaint;
  Paint overlayPaint;
  Paint primaryPaint;
  Paint secondaryPaint;
  boolean touching;
  int stepRange = 8;

  boolean animating;
  int maxAlpha = 230;
  /**
   * Stays 0 until startAnimation sets it, so alphaAt returns 0 on both ramps before then.
   */
  int stepSize;
  int totalSteps = 51;
  /**
   * Integer arithmetic: 51 / 2 + 1 = 26.
   */
  int centerIndex = totalSteps / 2 + 1;
  int animStep;
  int duration = 1500;
  /**
   * frameDelay is the repost delay in milliseconds; frameInterval is how many milliseconds one
   * step stands for when a late run catches up.
   */
  int frameDelay = 12;
  int frameInterval = 50;

  public TiltController(View view, Bitmap bitmap, TiltModel model, int width, int height) {
    touchMode = 0;
    startSpan = 1.0F;
    touching = false;
    animating = false;
    animStep = 0;
    pointerCoords = new float[4];
    startTime = System.nanoTime();

    this.view = view;
    this.bitmap = bitmap;
    this.width = width;
    this.height = height;
    shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // DST_IN keeps the layer only where the shader is opaque, so these paints act as masks rather
    // than adding color.
    primaryPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    secondaryPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    bitmapPaint.setColor(Color.WHITE);
    overlayPaint.setColor(-536870913);
    shadePaint.setColor(-536870913);
    bitmapPaint.setFilterBitmap(true);

    imageMatrix = new Matrix();
    savedMatrix = new Matrix();
    midPoint = new PointF();
    touchDown = new PointF();

    linearModel = new TiltModel(TiltModel.TiltMode.LINEAR, width, height);
    radialModel = new TiltModel(TiltModel.TiltMode.RADIAL, width, height);
    noneModel = new TiltModel(TiltModel.TiltMode.NONE, width, height);

    // A supplied model becomes current and replaces the default for its mode, so its placement
    // survives later mode switches. A NONE model is used but not stored in noneModel.
    if (model != null) {
      currentModel = model;
      if (currentModel.mode == TiltModel.TiltMode.LINEAR)
        linearModel = model;
      else if (currentModel.mode == TiltModel.TiltMode.RADIAL)
        radialModel = model;
    }
    else {
      currentModel = linearModel;
    }

    primaryPaint.setShader(currentModel.shader);
    secondaryPaint.setShader(currentModel.activeShader);

    imageMatrix.reset();
    // The bitmap is drawn at initialScale times its size from the top-left corner.
    imageMatrix.postScale(initialScale, initialScale);
  }
  private void midpoint(PointF point, MotionEvent event) {
    float sumX = event.getX(0) + event.getX(1);
    float sumY = event.getY(0) + event.getY(1);
    point.set(sumX / 2.0F, sumY / 2.0F);
  }

  private float angle(MotionEvent event) {
    // Angle of the line from the second finger to the first, in degrees between −180 and 180.
    float radians = (float)Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1));

    return (float)Math.toDegrees(radians);
  }

  private float spacing(MotionEvent event) {
    float dx = event.getX(0) - event.getX(1);
    float dy = event.getY(0) - event.getY(1);

    return (float)Math.sqrt(dx * dx + dy * dy);
  }
  /**
   * Points currentModel at the stored model for the mode, so each mode keeps its last placement.
   * Only linear and radial restart the fade; the paints then take the chosen model's shaders
   * before the redraw.
   */
  public void setMode(TiltModel.TiltMode mode)
  {
    if (mode == TiltModel.TiltMode.LINEAR) {
      currentModel = linearModel;
      startAnimation();
    }
    else if (mode == TiltModel.TiltMode.RADIAL) {
      currentModel = radialModel;
      startAnimation();
    }
    else if (mode == TiltModel.TiltMode.NONE) {
      currentModel = noneModel;
    }

    primaryPaint.setShader(currentModel.shader);
    secondaryPaint.setShader(currentModel.activeShader);

    view.postInvalidate();
  }

  public boolean onTouchEvent(MotionEvent event) {
    // Returning false in NONE mode leaves the event unconsumed, so other handlers can take it.
    if (currentModel.mode == TiltModel.TiltMode.NONE) {
      return false;
    }

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        touching = true;
        // Each move rebuilds the matrix from this snapshot, so a transform follows the total
        // finger travel since the gesture began instead of adding up per event.
        savedMatrix.set(currentModel.matrix);
        touchDown.set(event.getX(), event.getY());
        touchMode = 1;
        pointerCoords = null;
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        startSpan = spacing(event);
        // Pinch mode needs a start span above 10 px; closer fingers keep drag mode but still
        // record coordinates and the start angle.
        if (startSpan > 10.0F) {
          savedMatrix.set(currentModel.matrix);
          midpoint(midPoint, event);
          touchMode = 2;
        }
        pointerCoords = new float[4];
        pointerCoords[0] = event.getX(0);
        pointerCoords[1] = event.getX(1);
        pointerCoords[2] = event.getY(0);
        pointerCoords[3] = event.getY(1);
        startRotation = angle(event);

        break;
      case MotionEvent.ACTION_UP:
      // Lifting any finger resets to mode 0, after which moves fall through to the drag branch
      // below, still measured from the original down point.
      case MotionEvent.ACTION_POINTER_UP:
        touchMode = 0;
        touching = false;
        pointerCoords = null;
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchMode == 1) {
          currentModel.matrix.set(savedMatrix);
          currentModel.matrix.postTranslate(event.getX() - touchDown.x, event.getY() - touchDown.y);
        }
        else {
          if (touchMode == 2) {
            if (event.getPointerCount() == 2) {
              float span = spacing(event);

              currentModel.matrix.set(savedMatrix);
              if (span > 10.0F) {
                // For example, a start span of 100 px and a current span of 150 px scale by 1.5
                // about the start midpoint.
                float scale = span / startSpan;
                currentModel.matrix.postScale(scale, scale, midPoint.x, midPoint.y);
              }
              if (pointerCoords != null) {
                currentRotation = angle(event);
                // Rotates by the change in finger angle since the second finger went down, about
                // the view center; a 30° start and a 45° current angle turn the mask 15°. The
                // break then skips the translation.
                currentModel.matrix.postRotate(currentRotation - startRotation, width / 2, height / 2);
                break;
              }
            }
          }

          // Reached in mode 0, or in mode 2 when the pointer count is not 2, and treated as a drag
          // from the first down point.
          currentModel.matrix.set(savedMatrix);
          currentModel.matrix.postTranslate(event.getX() - touchDown.x, event.getY() - touchDown.y);
        }
    }

    // Runs for every action that gets this far, including actions the switch ignores.
    currentModel.updateShaders();
    primaryPaint.setShader(currentModel.shader);
    secondaryPaint.setShader(currentModel.activeShader);
    view.postInvalidate();

    return true;
  }

  public void startAnimation() {
    animStep = 0;
    // Integer division: 230 / (26 − 8) = 12.
    stepSize = (maxAlpha / (centerIndex - stepRange));

    animating = true;
    // Removing any pending run first keeps a single animation chain when modes switch quickly.
    view.removeCallbacks(animator);
    view.post(animator);
  }

  private Runnable animator = new FadeRunnable();

  /**
   * Renders with a given model without a controller: draws the bitmap at initialScale, then masks
   * it with the model's shader. NONE draws nothing.
   */
  public static void drawMasked(Canvas canvas, Bitmap bitmap, int width, int height, TiltModel currentModel) {
    if (currentModel.mode == TiltModel.TiltMode.NONE)
      return;
    Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    primaryPaint.setFilterBitmap(true);
    // The layer keeps the DST_IN pass from cutting into what is already on
    // the canvas.
    int count = canvas.saveLayer(0.0F, 0.0F, width, height, primaryPaint, Canvas.ALL_SAVE_FLAG);
    Matrix mat = new Matrix();
    mat.postScale(initialScale, initialScale);
    canvas.drawBitmap(bitmap, mat, primaryPaint);

    Paint shadePaint= new Paint(Paint.ANTI_ALIAS_FLAG);
    shadePaint.setShader(currentModel.shader);
    shadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    canvas.drawRect(0.0F, 0.0F, width, height, shadePaint);
    canvas.restoreToCount(count);
  }

  public void draw(Canvas canvas, Bitmap source, int canvasWidth, int canvasHeight) {

    if (currentModel.mode == TiltModel.TiltMode.NONE)
      return;
    // Everything below lands in an offscreen layer, so the final DST_IN rectangle trims only this
    // content before restoreToCount composites it.
    int saveCount = canvas.saveLayer(0.0F, 0.0F, canvasWidth, canvasHeight, bitmapPaint, Canvas.ALL_SAVE_FLAG);
    // While a finger is down the bitmap is left out, so the layer holds only the overlay color
    // masked by the active shader.
    if ((!touching) && (source != null) && (!source.isRecycled())) {
      canvas.drawBitmap(source, imageMatrix, bitmapPaint);
    }

    if (touching){
      canvas.drawRect(0.0F, 0.0F, canvasWidth, canvasHeight, overlayPaint);
    }
    else if (animating){
      canvas.drawRect(0.0F, 0.0F, canvasWidth, canvasHeight, shadePaint);
    }
    // When idle, the model's plain shader masks the layer; while touching or animating, its active
    // shader does.
    canvas.drawRect(0.0F, 0.0F, canvasWidth, canvasHeight, !touching && !animating ? primaryPaint : secondaryPaint);
    canvas.restoreToCount(saveCount);
  }

  class FadeRunnable
          implements Runnable
  {
    FadeRunnable()
    {
    }

    @Override
    public void run()
    {
      // Time since the last run sets how many steps to advance, so a late run catches up. For
      // example, 120 ms at 50 ms per step advances 2, and anything under 50 ms advances 1.
      long timeDelta = System.nanoTime() - startTime;
      float milli = (float)timeDelta / 1000000.0F;
      int stepDelta = (int)milli / frameInterval;
      boolean shouldAnimate = true;
      if (stepDelta <= 0) {
        stepDelta = 1;
      }
      // The first run always moves to step 1, whatever time has passed since construction or the
      // last animation.
      if (animStep == 0)
        animStep += 1;
      else {
        animStep += stepDelta;
      }

      int alpha = alphaAt(animStep);
      shadePaint.setAlpha(alpha);
      // Ends the chain once the step reaches or passes totalSteps.
      if (animStep >= totalSteps) {
        animating = false;
        shouldAnimate = false;
      }
      if (shouldAnimate) {
        view.postDelayed(this, frameDelay);
      }
      // Runs whose alpha equals the maximum skip the redraw.
      if (alpha != maxAlpha)
      {
        view.invalidate();
      }

      // Reset after each run, so the next delta measures only the gap between runs.
      startTime = System.nanoTime();
    }
  }
}
