package com.bramerel.awesome.filter.grid.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws one sticker bitmap through its item's transform. It takes only the touches that its
 * CustomStickerFrameLayout forwards after beginTouch: one finger moves the sticker, two fingers
 * scale and turn it around their midpoint.
 */
public class DecorateView extends View {
    Bitmap bitmap;
    DecorateItem item;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path borderPath = new Path();
    boolean selected = false;
    // Set by beginTouch and cleared on up, so touches the view gets on its own are ignored.
    boolean touching = false;
    // Last point of the one-finger drag, or last midpoint of the two fingers.
    float lastX, lastY;
    float lastDistance, lastAngle;
    boolean twoFingers = false;

    public DecorateView(Context context, Bitmap bitmap, DecorateItem item) {
        super(context);
        this.bitmap = bitmap;
        this.item = item;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns -1 when the point lies outside the sticker, otherwise a score from 1 at its centre
     * down to 0 at its corners.
     */
    public float touchScore(float x, float y) {
        Matrix inverse = new Matrix();
        item.getTransform().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        if (point[0] < 0 || point[1] < 0 || point[0] > bitmap.getWidth() || point[1] > bitmap.getHeight()) {
            return -1;
        }
        float dx = point[0] / bitmap.getWidth() - 0.5f;
        float dy = point[1] / bitmap.getHeight() - 0.5f;
        return 1f - (float) Math.sqrt(2 * (dx * dx + dy * dy));
    }

    public void setDecorateViewSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /**
     * Starts a gesture at the given point; the events that follow go to onTouchEvent.
     */
    public void beginTouch(float x, float y) {
        lastX = x;
        lastY = y;
        twoFingers = false;
        touching = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touching) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setDecorateViewSelected(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A finger that joins starts the two-finger gesture afresh from where the fingers
                // are now.
                twoFingers = false;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    float dx = event.getX(1) - event.getX(0);
                    float dy = event.getY(1) - event.getY(0);
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                    // A finger's down only records where the fingers are; the moves after it
                    // turn, scale and shift the sticker.
                    if (twoFingers) {
                        Matrix transform = item.getTransform();
                        transform.postTranslate(midX - lastX, midY - lastY);
                        if (lastDistance > 0) {
                            transform.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                        }
                        transform.postRotate(angle - lastAngle, midX, midY);
                    }
                    twoFingers = true;
                    lastX = midX;
                    lastY = midY;
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    item.getTransform().postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays down.
                int kept = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(kept);
                lastY = event.getY(kept);
                twoFingers = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        // Never claims the gesture, so the frame layout stays its target and picks the sticker.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, item.getTransform(), paint);
        if (selected) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float[] corners = {0, 0, w, 0, w, h, 0, h};
            item.getTransform().mapPoints(corners);
            borderPath.reset();
            borderPath.moveTo(corners[0], corners[1]);
            borderPath.lineTo(corners[2], corners[3]);
            borderPath.lineTo(corners[4], corners[5]);
            borderPath.lineTo(corners[6], corners[7]);
            borderPath.close();
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    /**
     * Draws the sticker onto the image that the view shows through displayMatrix (image to view
     * coordinates), at the same place it has on screen.
     */
    public void drawOnImage(Canvas canvas, Matrix displayMatrix) {
        item.setMatrix(displayMatrix);
        canvas.drawBitmap(bitmap, item.getInverseTransform(), paint);
    }
}
