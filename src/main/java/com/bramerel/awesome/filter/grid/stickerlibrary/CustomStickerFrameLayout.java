/*
 * Routes each touch gesture to a single sticker child. On the first finger down it scores every
 * child at the touch point, deselects all the other children, and then forwards that down and
 * every later move, pointer and up event to the winner until up or cancel. The selectedSticker and
 * selectedIndex fields carry the target between events. Every child must be a DecorateView,
 * because each one is cast without a check.
 */
package com.bramerel.awesome.filter.grid.stickerlibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bramerel.awesome.filter.grid.canvas.DecorateView;

public class CustomStickerFrameLayout extends FrameLayout {

    /**
     * Target of the gesture in progress, or null between gestures or when the down missed every
     * child.
     */
    DecorateView selectedSticker = null;
    int selectedIndex = -1;

    public CustomStickerFrameLayout(Context context) {
        super(context);
    }

    public CustomStickerFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomStickerFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomStickerFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    // Returns the index of the child with the highest touch score at the point, or -1.
    private int findStickerIndex(float x, float y) {
        // The winner needs a score above -1, so if every child scores -1 or less the result stays
        // -1. The comparison is strict, so on a tie the lower index wins: with scores 0.5, 0.5,
        // 0.2 the result is 0.
        int bestIndex = -1;
        if (getChildCount() > 0) {
            float bestScore = -1.0f;
            for (int index = 0; index < getChildCount(); index++) {
                DecorateView child = (DecorateView) getChildAt(index);
                float score = child.touchScore(x, y);
                if (score > bestScore) {
                    bestIndex = index;
                    bestScore = score;
                }
            }
        }
        return bestIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = true;
        // Masking strips the pointer index, so a secondary pointer's down and up arrive as
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            // Only the first finger picks a target; later fingers go to that target through the
            // pointer cases.
            case MotionEvent.ACTION_DOWN:
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                this.selectedIndex = findStickerIndex(x, y);
                if (this.selectedIndex >= 0) {
                    int i;
                    if (getChildCount() > 0) {
                        for (i = 0; i < getChildCount(); i++) {
                            if (i != this.selectedIndex) {
                                ((DecorateView) getChildAt(i)).setDecorateViewSelected(false);
                            }
                        }
                    }
                    // beginTouch runs before the down is forwarded, so the sticker gets the start
                    // point ahead of the event itself.
                    this.selectedSticker = (DecorateView) getChildAt(this.selectedIndex);
                    this.selectedSticker.beginTouch(x, y);
                    this.selectedSticker.dispatchTouchEvent(motionEvent);
                }
                // Logs the pointer count of each down at error level.
                Log.e("StickerFrameLayout", "p = " + motionEvent.getPointerCount());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.selectedSticker != null) {
                    this.selectedSticker.dispatchTouchEvent(motionEvent);
                }
                // Cleared on up or cancel so the next gesture starts with no target.
                this.selectedSticker = null;
                this.selectedIndex = -1;
                break;
            // Moves with no target are dropped, and the result below is then false.
            case MotionEvent.ACTION_MOVE:
                if (this.selectedSticker != null) {
                    this.selectedSticker.dispatchTouchEvent(motionEvent);
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (this.selectedSticker != null) {
                    this.selectedSticker.dispatchTouchEvent(motionEvent);
                    break;
                }
                break;
        }
        // Returning false from a down tells the framework that this view takes no further events
        // of that gesture. Because up clears selectedIndex first, an up or cancel also returns
        // false.
        if (this.selectedIndex < 0) {
            handled = false;
        }
        return handled;
    }
}
