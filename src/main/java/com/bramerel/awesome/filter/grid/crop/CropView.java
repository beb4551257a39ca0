/*
 * Draws a bitmap scaled to fit the screen with a movable crop rectangle over it, and converts that
 * rectangle back into bitmap pixels. The constructor derives all sizes from the smaller screen
 * side, picks a scale that fits the bitmap into the width and the height left after the button
 * bars, and starts the crop at the whole image. A touch grabs a corner, a side handle in free
 * mode, or the inside of the rectangle. movePoint and moveCrop edit the four corner points, and
 * updateHandles keeps the side handles centred on them. setMode picks the aspect ratio, and the
 * position getters divide by scale and multiply by sampleSize to report source positions.
 */
package com.bramerel.awesome.filter.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.editlab.photo.editor.studio.R;

/**
 * The four corner PointF objects are the single record of the crop; the midpoints and handle
 * rectangles are derived from them and must be refreshed through updateHandles after any change.
 */
public class CropView extends View {

    // scale of the displayed image vs. the bitmap image
    float scale = 1.0f;

    // top, bottom, left, right of the rectangle image
    int imageLeft, imageTop, imageRight, imageBottom;

    // width and height of the displayed image
    float displayWidth, displayHeight;

    Bitmap bitmap;
    /**
     * Scale first, then translate, so bitmap pixel (0,0) is drawn at (inset, inset), which is also
     * imageLeft and imageTop.
     */
    Matrix displayMatrix;

    int viewWidth, viewHeight;

    // padding from image border to view border when displaying it
    int padding = 50;

    // padding from image border that is considered the hot area
    // for changing the crop
    int inset = padding / 2;

    // the crop rectangle itself
    PointF topLeft, topRight, bottomLeft, bottomRight, cornerOrigin;
    /**
     * Midpoints of the four sides, used as touch targets for the side handles in free mode.
     */
    PointF leftMid, rightMid, topMid, bottomMid;
    /**
     * Rounded bars around the midpoints: top and bottom are 2*handleHalfWidth wide and
     * 2*handleHalfHeight tall, left and right the other way round, so each lies along its edge.
     */
    RectF topHandle, bottomHandle, leftHandle, rightHandle;
    final float handleScale = 2;
    /**
     * Radius of the drawn corner dots; the hit tests accept points within the square root of 2
     * times this distance.
     */
    float touchRadius;
    float handleHalfWidth;
    float handleHalfHeight;
    float handleCornerRadius;

    /**
     * Factor from this bitmap's pixels to the positions the getters report; 1 reports them
     * unchanged.
     */
    public int sampleSize = 1;
    /**
     * Smallest side, in view pixels, that a corner or side drag may leave the rectangle with.
     */
    float minCropSize;

    /**
     * 0 is free form; 1 to 10 select the fixed ratios set in setMode.
     */
    int mode;
    /**
     * Width divided by height of the crop in the fixed-ratio modes.
     */
    float aspectRatio = 1.0f;

    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint handlePaint;
    /**
     * Used with DST_OUT in onDraw to erase the fog inside the crop.
     */
    Paint dimPaint;
    Paint gridPaint;
    Paint borderPaint;

    /**
     * Corner or midpoint grabbed on ACTION_DOWN, or null when the touch started elsewhere.
     */
    PointF activePoint;
    int exifOrientation = 0;

    /**
     * fileName is read only when inputBitmap is null, and inputSampleSize only when it is not.
     */
    public CropView(Context context, String fileName, int width, int height,
                    Bitmap inputBitmap, int inputSampleSize) {
        super(context);

        // define styles
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(3);
        gridPaint.setColor(Color.WHITE);

        borderPaint = new Paint(gridPaint);
        borderPaint.setStrokeWidth(4);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        float minSize = Math.min(height, width);

        // Worked numbers for a 1080 x 1920 screen: minSize 1080, padding 72, inset and touch
        // radius 36, minimum crop 180, handle half-sizes 27 and 36, corner radius 21.6.
        padding = (int) (minSize/15);
        // An even padding splits into two equal insets; for example 71 becomes 70, giving an inset
        // of 35.
        if (padding % 2 == 1) padding--;
        inset = padding/2;
        imageLeft = inset;
        // imageTop equals imageLeft, so the image starts inset by the same amount from the left
        // and the top, and later code uses imageLeft for top-edge checks as well.
        imageTop = imageLeft;
        touchRadius = inset;
        minCropSize = minSize/6;
        handleHalfHeight = minSize/40;
        handleHalfWidth = minSize/30;
        handleCornerRadius = minSize/50;

        // set class variables
        viewWidth = width;
        viewHeight = height;

        // set bitmap, loading it from the file if none was given
        if (inputBitmap == null) {
            // One-element arrays are read back after the call as the sample size and EXIF
            // orientation for the decoded bitmap.
            int[] sampleSizeHolder = new int[1];
            int[] exifOrientationHolder = new int[1];
            bitmap = BitmapLoader.decodeBitmap(fileName, BitmapLoader.getMaxSize(context),
                    sampleSizeHolder, exifOrientationHolder);
            sampleSize = sampleSizeHolder[0];
            exifOrientation = exifOrientationHolder[0];
        } else {
            bitmap = inputBitmap;
            sampleSize = inputSampleSize;
        }

        // reserve space for the bottom and top buttons
        float buttonHeight = context.getResources().getDimension(R.dimen.crop_button_size);
        float actionBarHeight = context.getResources().getDimension(R.dimen.toolbar_height);
        // The button size is enlarged by a fifth before being reserved, and only the height fit
        // subtracts it, together with the toolbar height.
        buttonHeight *= 1.2f;

        // Everything below needs a bitmap; without one the crop points and handles stay null, and
        // drawing, touches and setMode leave them alone.
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // The smaller of the two ratios makes the whole bitmap fit; for example 1008 px of
            // free width over a 2000 px wide bitmap gives 0.504, which is used unless the free
            // height divided by the bitmap height is smaller.
            scale = Math.min(
                    (float) (width - padding) / bitmapWidth,
                    (height - padding - buttonHeight - actionBarHeight) / bitmapHeight
            );

            // define the initial matrix
            displayMatrix = new Matrix();
            displayMatrix.postScale(scale, scale);
            displayMatrix.postTranslate(inset, inset);

            // save the scaled image width/height
            // and calculate image boundaries
            displayWidth = Math.round(bitmapWidth * scale);
            displayHeight = Math.round(bitmapHeight * scale);

            cornerOrigin = new PointF(imageLeft, imageTop);

            // The crop starts as the whole displayed image.
            topLeft = new PointF(imageLeft, imageTop);
            bottomLeft = new PointF(imageLeft, imageTop + displayHeight);
            topRight = new PointF(imageLeft + displayWidth, imageTop);
            bottomRight = new PointF(imageLeft + displayWidth, imageTop + displayHeight);

            // The integer image edges truncate the rounded display size, and they are the bounds
            // that every drag is clamped to.
            imageRight = (int)(imageLeft + displayWidth);
            imageBottom = (int)(imageLeft + displayHeight);

            // side handles
            leftMid = new PointF(imageLeft, imageTop + displayHeight/2);
            rightMid = new PointF(imageRight, imageTop + displayHeight/2);
            topMid = new PointF(imageLeft + displayWidth/2, imageTop);
            bottomMid = new PointF(imageLeft + displayWidth/2, imageBottom);

            // These are the same rectangles updateHandles builds, so the first draw already has
            // handles before any touch.
            topHandle = new RectF(topMid.x - handleHalfWidth,
                    topMid.y - handleHalfHeight,
                    topMid.x + handleHalfWidth,
                    topMid.y + handleHalfHeight);
            bottomHandle = new RectF(bottomMid.x - handleHalfWidth,
                    bottomMid.y - handleHalfHeight,
                    bottomMid.x + handleHalfWidth,
                    bottomMid.y + handleHalfHeight);

            leftHandle = new RectF(leftMid.x - handleHalfHeight,
                    leftMid.y - handleHalfWidth,
                    leftMid.x + handleHalfHeight,
                    leftMid.y + handleHalfWidth);
            rightHandle = new RectF(rightMid.x - handleHalfHeight,
                    rightMid.y - handleHalfWidth,
                    rightMid.x + handleHalfHeight,
                    rightMid.y + handleHalfWidth);
        }
    }

    /**
     * Sizes of the displayed bitmap, also used by onMeasure; they stay 0 when there is no bitmap.
     */
    int bitmapHeight;
    int bitmapWidth;

    /**
     * Replaces the crop with the largest rectangle of the current ratio centred in the image. If
     * the image is relatively wider than the ratio, it keeps the full height and centres the
     * width: a 600 x 400 image at 1:1 gets x from imageLeft + 100 to imageLeft + 500. Otherwise it
     * keeps the full width and centres the height: a 400 x 600 image at 1:1 gets y from imageTop +
     * 100 to imageTop + 500.
     */
    private void adjustToAspect() {
        // The reset supplies the coordinates that the chosen branch leaves alone, such as the left
        // edge when only the height is centred.
        topLeft.x = inset;
        topLeft.y = inset;
        bottomLeft.x = inset;
        topRight.y = inset;

        if (displayWidth/displayHeight > aspectRatio) {
            // we need to shrink horizontally
            bottomLeft.x = topLeft.x = imageLeft + (displayWidth - (float)Math.round(displayHeight*aspectRatio))/2;
            bottomRight.y = bottomLeft.y = imageBottom;
            topRight.x = bottomRight.x = topLeft.x + (displayHeight*aspectRatio);
        }
        else {
            // we need to shrink vertically
            topLeft.y = topRight.y = imageTop + (displayHeight - (float)Math.round(displayWidth/aspectRatio))/2;
            bottomLeft.y = bottomRight.y = topRight.y + (displayWidth/aspectRatio);
            topRight.x = bottomRight.x = imageRight;
        }

        updateHandles();
    }

    /**
     * Checks the corners in a fixed order and returns the first whose squared distance is below
     * 2*touchRadius²; with touchRadius 36 that is a reach of about 50.9 px. When corners lie close
     * together, the earlier one in the order wins.
     */
    PointF findCornerAt(float x, float y) {
        if ((x - topLeft.x)*(x - topLeft.x) + (y - topLeft.y)*(y - topLeft.y) < touchRadius*touchRadius*2)
            return topLeft;
        if ((x - bottomLeft.x)*(x - bottomLeft.x) + (y - bottomLeft.y)*(y - bottomLeft.y) < touchRadius*touchRadius*2)
            return bottomLeft;
        if ((x - topRight.x)*(x - topRight.x) + (y - topRight.y)*(y - topRight.y) < touchRadius*touchRadius*2)
            return topRight;
        if ((x - bottomRight.x)*(x - bottomRight.x) + (y - bottomRight.y)*(y - bottomRight.y) < touchRadius*touchRadius*2)
            return bottomRight;

        return null;
    }

    /**
     * Recentres the four midpoints on the corners and rebuilds the handle rectangles around them;
     * every change to a corner must be followed by this call, or the handles that are drawn and
     * hit-tested fall out of step.
     */
    void updateHandles() {
        topMid.x = topLeft.x + (topRight.x - topLeft.x)/2;
        bottomMid.x = topLeft.x + (topRight.x - topLeft.x)/2;
        leftMid.y = topLeft.y + (bottomLeft.y - topLeft.y)/2;
        rightMid.y = topLeft.y + (bottomLeft.y - topLeft.y)/2;
        leftMid.x = topLeft.x;
        rightMid.x = topRight.x;
        topMid.y = topLeft.y;
        bottomMid.y = bottomLeft.y;

        topHandle.set(topMid.x - handleHalfWidth,
                topMid.y - handleHalfHeight,
                topMid.x + handleHalfWidth,
                topMid.y + handleHalfHeight);
        bottomHandle.set(bottomMid.x - handleHalfWidth,
                bottomMid.y - handleHalfHeight,
                bottomMid.x + handleHalfWidth,
                bottomMid.y + handleHalfHeight);

        leftHandle.set(leftMid.x - handleHalfHeight,
                leftMid.y - handleHalfWidth,
                leftMid.x + handleHalfHeight,
                leftMid.y + handleHalfWidth);
        rightHandle.set(rightMid.x - handleHalfHeight,
                rightMid.y - handleHalfWidth,
                rightMid.x + handleHalfHeight,
                rightMid.y + handleHalfWidth);
    }

    /**
     * Clamps the target to the image, turns a side handle into a one-axis move of topLeft or
     * bottomRight, and in the fixed modes derives the new y from the change in x. The move is
     * applied only if both sides stay at least minCropSize; otherwise the rectangle is left as it
     * is. A null point changes nothing beyond refreshing the handles.
     */
    void movePoint(PointF point, float newX, float newY) {
        // cap the position at the display of the image
        if (newX < imageLeft)
            newX = imageLeft;
        if (newX > imageRight)
            newX = imageRight;
        if (newY < imageLeft)
            newY = imageLeft;
        if (newY > imageBottom)
            newY = imageBottom;

        // a side handle moves its corner along one axis only
        if (point == leftMid) {
            point = topLeft;
            newY = topLeft.y;
        }
        else if (point == topMid) {
            point = topLeft;
            newX = topLeft.x;
        }
        else if (point == rightMid) {
            point = bottomRight;
            newY = bottomRight.y;
        }
        else if (point == bottomMid) {
            point = bottomRight;
            newX = bottomRight.x;
        }

        if (point == topLeft) {
            // Moving the left edge by dx moves the top by dx / aspectRatio: with ratio 2, shifting
            // left 20 px raises the top 10 px. If that would pass the top edge, y is pinned at the
            // top and x is recomputed from the full height down to the bottom edge.
            if (mode != 0) {
                newY = topLeft.y + (newX - topLeft.x)/aspectRatio;
                if (newY < imageLeft) {
                    newY = imageTop;
                    newX = topRight.x - (bottomLeft.y - imageTop)*aspectRatio;
                }
            }
            // Both sides must stay at least minCropSize or the whole move is dropped; writing the
            // shared coordinates together keeps the rectangle axis-aligned.
            if (newX <= topRight.x - minCropSize && newY <= bottomLeft.y - minCropSize) {
                topLeft.x = leftMid.x = bottomLeft.x = newX;
                topLeft.y = topRight.y = topMid.y = newY;
            }
        }
        else if (point == bottomLeft) {
            // Moving the left edge outward lowers the bottom: with ratio 2, moving x 20 px further
            // left moves the bottom 10 px down.
            if (mode != 0) {
                newY = bottomLeft.y + (bottomLeft.x - newX)/aspectRatio;
                if (newY > imageBottom) {
                    newY = imageBottom;
                    newX = bottomRight.x - aspectRatio*(imageBottom - topLeft.y);
                }
            }
            if (newX <= bottomRight.x - minCropSize && newY >= topLeft.y + minCropSize) {
                bottomLeft.x = leftMid.x = topLeft.x = newX;
                bottomLeft.y = bottomRight.y = bottomMid.y = newY;
            }
        }
        else if (point == topRight) {
            // Moving the right edge right by dx raises the top by dx / aspectRatio; the cap pins y
            // at the top and takes x from the height.
            if (mode != 0) {
                newY = topRight.y + (topRight.x - newX)/aspectRatio;
                if (newY < imageTop) {
                    newY = imageTop;
                    newX = topLeft.x + (bottomRight.y - imageTop)*aspectRatio;
                }
            }
            if (newX >= topLeft.x + minCropSize && newY <= bottomRight.y - minCropSize) {
                topRight.x = rightMid.x = bottomRight.x = newX;
                topRight.y = topLeft.y = topMid.y = newY;
            }
        }
        else if (point == bottomRight) {
            // The bottom follows the right edge by dx / aspectRatio in the same direction, and the
            // cap pins it at imageBottom.
            if (mode != 0) {
                newY = bottomRight.y + (newX - bottomRight.x)/aspectRatio;
                if (newY > imageBottom) {
                    newY = imageBottom;
                    newX = bottomLeft.x + aspectRatio*(imageBottom - topRight.y);
                }
            }
            if (newX >= bottomLeft.x + minCropSize && newY >= topRight.y + minCropSize) {
                bottomRight.x = rightMid.x = topRight.x = newX;
                bottomRight.y = bottomLeft.y = bottomMid.y = newY;
            }
        }

        updateHandles();
    }

    /**
     * Uses the same reach test as findCornerAt, over the midpoints; onTouchEvent asks only in free
     * mode, and only after no corner matched.
     */
    PointF findMidHandleAt(float x, float y) {
        if ((x - leftMid.x)*(x - leftMid.x) + (y - leftMid.y)*(y - leftMid.y) < touchRadius*touchRadius*2)
            return leftMid;
        if ((x - topMid.x)*(x - topMid.x) + (y - topMid.y)*(y - topMid.y) < touchRadius*touchRadius*2)
            return topMid;
        if ((x - rightMid.x)*(x - rightMid.x) + (y - rightMid.y)*(y - rightMid.y) < touchRadius*touchRadius*2)
            return rightMid;
        if ((x - bottomMid.x)*(x - bottomMid.x) + (y - bottomMid.y)*(y - bottomMid.y) < touchRadius*touchRadius*2)
            return bottomMid;

        return null;
    }

    /**
     * Strictly inside; a point on an edge counts as outside.
     */
    boolean isInsideCrop(float x, float y) {
        return !(x <= topLeft.x || x >= bottomRight.x || y <= topLeft.y || y >= bottomRight.y);
    }

    float lastTouchX, lastTouchY;
    boolean dragging;
    /**
     * Shrinks the offset so the whole rectangle stays within the image, then shifts all four
     * corners by it, which keeps the size. For example, with the left edge 5 px from imageLeft, a
     * dx of -20 becomes -5.
     */
    void moveCrop(float dx, float dy) {
        // make sure it's inside the image
        if (topLeft.x + dx < imageLeft)
            dx = imageLeft - topLeft.x;
        if (topLeft.y + dy < imageLeft)
            dy = imageLeft - topLeft.y;
        if (bottomRight.x + dx > imageRight)
            dx = imageRight - bottomRight.x;
        if (bottomRight.y + dy > imageBottom)
            dy = imageBottom - bottomRight.y;

        topLeft.x += dx;
        topLeft.y += dy;
        bottomLeft.x += dx;
        bottomLeft.y += dy;
        topRight.x += dx;
        topRight.y += dy;
        bottomRight.x += dx;
        bottomRight.y += dy;

        updateHandles();
    }

    /**
     * Converts the view offset from the image top back to bitmap pixels and multiplies by
     * sampleSize. For example, a bottom at 436 px with imageTop 36, scale 0.5 and sampleSize 2
     * gives 2 * 800 = 1600. A negative result becomes 0.
     */
    public int getBottomPos() {
        int pos = sampleSize*Math.round((bottomRight.y - imageTop)/scale);
        if (pos < 0) pos = 0;
        return pos;
    }

    public int getLeftPos() {
        int pos = sampleSize*Math.round((topLeft.x - imageLeft)/scale);
        if (pos < 0) pos = 0;
        return pos;
    }


    /**
     * Measured from the image's left edge, like the left position, so right minus left is the crop
     * width in the same units.
     */
    public int getRightPos() {
        int pos = sampleSize*Math.round((bottomRight.x - imageLeft)/scale);
        if (pos < 0) pos = 0;
        return pos;
    }

    public int getTopPos() {
        int pos = sampleSize*Math.round((topLeft.y - imageTop)/scale);
        if (pos < 0) pos = 0;
        return pos;
    }

    /**
     * Draws the image, a dimming fog over it with the crop cut out, a rule-of-thirds grid, the
     * corner dots, and the side handles in free mode.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        // Without a bitmap there is no crop rectangle to draw.
        if (topLeft == null)
            return;

        // draw a fog outside the grid
        int count = canvas.saveLayer(imageLeft, imageTop, imageRight, imageBottom, null,
                Canvas.ALL_SAVE_FLAG);
        // The layer covers only the image, so the translucent black fills just that area; drawing
        // the crop with DST_OUT erases it back to clear, and restoring composites the layer so
        // only the part outside the crop stays dimmed.
        canvas.drawColor(0x95000000);
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, dimPaint);
        canvas.restoreToCount(count);

        // grid
        float curX = topLeft.x;
        float curY = topLeft.y;
        // Four steps of a third each draw lines at 0, 1/3, 2/3 and 1 of each side; the first and
        // last lines are the border.
        float partsX = (topRight.x - topLeft.x)/3;
        float partsY = (bottomLeft.y - topLeft.y)/3;
        for (int i = 0; i < 4; i++) {
            // vertical and horizontal lines, the outer ones thicker
            if (i == 0 || i == 3) {
                canvas.drawLine(curX, topLeft.y, curX, bottomLeft.y, borderPaint);
                canvas.drawLine(topLeft.x, curY, topRight.x, curY, borderPaint);
            }
            else {
                canvas.drawLine(curX, topLeft.y, curX, bottomLeft.y, gridPaint);
                canvas.drawLine(topLeft.x, curY, topRight.x, curY, gridPaint);
            }
            curX += partsX;
            curY += partsY;
        }

        // corners
        canvas.drawCircle(topLeft.x, topLeft.y, this.touchRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, this.touchRadius, handlePaint);
        canvas.drawCircle(topRight.x, topRight.y, this.touchRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, this.touchRadius, handlePaint);

        // Side handles are drawn only in free mode, matching the touch code, which looks for them
        // only then.
        if (mode == 0) {
            // sides
            canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);
        }
    }

    /**
     * Reports the scaled image plus padding whatever the parent's specs are; with the image drawn
     * at inset, half the padding lies on each side, which leaves room for the corner dots at the
     * edges.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(Math.round(bitmapWidth*scale) + padding,
                Math.round(bitmapHeight*scale) + padding);
    }

    boolean moved;

    /**
     * Returns true for every event once a rectangle exists, so the view keeps receiving the rest
     * of each gesture, and it requests a redraw after each event.
     */
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // Without a bitmap there is no crop rectangle to move.
        if (topLeft == null)
            return false;
        float x = event.getX();
        float y = event.getY();

        moved = false;

        switch (event.getAction()) {
            // A corner wins over a side handle, and either wins over dragging the whole rectangle;
            // dragging is set only when the press lands strictly inside the rectangle.
            case MotionEvent.ACTION_DOWN:
                activePoint = findCornerAt(x, y);
                if (activePoint == null) {
                    if (mode == 0)
                        activePoint = findMidHandleAt(x, y);
                    if (activePoint == null) {
                        // check if we need to drag the whole crop
                        dragging = isInsideCrop(x, y);
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting after grabbing a point ends the gesture without another move; otherwise
                // dragging is cleared and the event falls into the move case with dragging false.
                if (activePoint != null) {
                    dragging = false;
                    break;
                }
                dragging = false;
                // fall through
            case MotionEvent.ACTION_MOVE:
                // A grabbed point follows the finger; with no point and no drag, movePoint
                // receives null and only the handles are refreshed. A drag shifts the rectangle by
                // the distance moved since the last event.
                if (activePoint != null || !dragging) {
                    moved = true;
                    movePoint(activePoint, x, y);
                }
                else if (dragging) {
                    moveCrop(x - lastTouchX, y - lastTouchY);
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
        }
        postInvalidate();
        return true;
    }

    /**
     * A value outside 0 to 10 keeps the current mode, but the ratio is still recomputed and, in a
     * fixed mode, the crop is refitted.
     */
    public void setMode(int newMode) {
        mode = ((newMode >= 0 && newMode < 11) ? newMode : mode);
        if (mode == 0)
            aspectRatio = 1.0f;
        if (mode == 1)
            aspectRatio = 1.0f;
        else if (mode == 2)
            aspectRatio = 2.0f;
        else if (mode == 3)
            aspectRatio = 1/2.0f;
        else if (mode == 4)
            aspectRatio = 3/2.0f;
        else if (mode == 5)
            aspectRatio = 2/3.0f;
        else if (mode == 6)
            aspectRatio = 4/3.0f;
        else if (mode == 7)
            aspectRatio = 3/4.0f;
        else if (mode == 8)
            aspectRatio = 4/5.0f;
        else if (mode == 9)
            aspectRatio = 5/7.0f;
        else if (mode == 10)
            aspectRatio = 16/9.0f;

        // A fixed ratio resets the crop to the centred fit; free mode keeps the current rectangle.
        // Without a bitmap there is no rectangle to fit.
        if (mode != 0 && topLeft != null)
            adjustToAspect();
        postInvalidate();
    }
}
