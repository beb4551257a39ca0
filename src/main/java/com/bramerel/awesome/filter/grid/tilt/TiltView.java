package com.bramerel.awesome.filter.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the work bitmap fitted into the space it is given, with the blurred overlay masked by the
 * controller's model on top. Touches are turned into work-bitmap pixels before they reach the
 * controller, so the model stays in those pixels.
 */
public class TiltView extends View {
    public TiltController controller;
    Bitmap bitmap;
    Bitmap overlayBitmap;
    int maxWidth;
    int maxHeight;
    float scale = 1f;
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    Matrix touchMatrix = new Matrix();

    /**
     * maxWidth and maxHeight bound the view when its parent sets no limit, usually the display
     * size.
     */
    public TiltView(Context context, Bitmap bitmap, Bitmap overlayBitmap, int maxWidth, int maxHeight, TiltModel model) {
        super(context);
        this.bitmap = bitmap;
        this.overlayBitmap = overlayBitmap;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        controller = new TiltController(this, overlayBitmap, model, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxWidth : MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : MeasureSpec.getSize(heightMeasureSpec);
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        setMeasuredDimension(Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        controller.draw(canvas, overlayBitmap, bitmap.getWidth(), bitmap.getHeight());
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent scaled = MotionEvent.obtain(event);
        touchMatrix.setScale(1f / scale, 1f / scale);
        scaled.transform(touchMatrix);
        boolean handled = controller.onTouchEvent(scaled);
        scaled.recycle();
        return handled;
    }
}
