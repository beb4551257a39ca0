/*
 * Shrinks a text view's font to the largest whole pixel size at which its text fits inside the
 * view's padded area. The size is searched between a minimum (12 sp unless set) and the size last
 * given to setTextSize. Setters and callbacks for text, size, typeface, caps, line limits and view
 * size call resizeText. resizeText records the free width and height and runs a binary search, and
 * SizeChecker answers each probe by measuring the text with a private copy of the paint. The
 * chosen size goes to the superclass in pixels and to an optional listener, and the view's fields
 * are the state SizeChecker reads.
 */
package com.bramerel.awesome.filter.grid.picartcollage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

public class CustomAutoResizeTextView extends AppCompatTextView {
   /**
    * Area the text must fit in; left and top stay 0, and resizeText sets right and bottom to the
    * padded width and height, matching the origin-based bounds SizeChecker compares against it.
    */
   private final RectF textBounds = new RectF();

   private OnTextSizeChangeListener listener;

   /**
    * Copy of the view's paint used only for measuring, so probing sizes leaves the drawing paint
    * alone; resizeText copies it again before each search so the current typeface is measured.
    */
   private TextPaint textPaint;

   /**
    * Padded width from the last resizeText, used by SizeChecker as the wrap width of its
    * StaticLayout.
    */
   private int layoutWidth;

   // Set from the view in the constructor, after any setLineSpacing the superclass made.
   private float spacingMultiplier;
   private float spacingAdd;
   private boolean autoSizeEnabled;
   /**
    * -1 means no line limit, and 1 switches SizeChecker to single-line measuring.
    */
   private int maxLines;
   /**
    * Upper limit in pixels, stored by setTextSize; the search tries sizes up to one below it.
    */
   private float textSize;
   /**
    * Lower limit in pixels, truncated to whole pixels before the search, which never returns less.
    */
   private float minTextSize;
   private final CustomAutoResizeTextView.SizeTester sizeTester;

   public boolean isWordBoundary(char c1, char c2) {
      boolean availableCharacter = false;
      // Only the character before the break is checked. A break counts as a word boundary when
      // that character is a space, a hyphen or a newline.
      if(c1 == ' ' || c1 == '-' || c1 == '\n') {
         availableCharacter = true;
      }

      return availableCharacter;
   }

   public CustomAutoResizeTextView(Context context) {
      this(context, null, android.R.attr.textViewStyle);
   }

   public CustomAutoResizeTextView(Context context, AttributeSet attrs) {
      this(context, attrs, android.R.attr.textViewStyle);
   }

   public CustomAutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      // The flag is still its default false while the superclass constructor runs, so overridden
      // setters it calls skip resizeText, which would otherwise use textBounds and sizeTester
      // before they are set; it turns true only at the end.
      this.autoSizeEnabled = false;
      this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0F, this.getResources().getDisplayMetrics());
      this.textSize = this.getTextSize();
      this.textPaint = new TextPaint(this.getPaint());
      this.spacingMultiplier = this.getLineSpacingMultiplier();
      this.spacingAdd = this.getLineSpacingExtra();
      // 0 means no superclass call set a line count, so it becomes -1, the no-limit value
      // SizeChecker checks.
      if(this.maxLines == 0) {
         this.maxLines = -1;
      }

      this.sizeTester = new CustomAutoResizeTextView.SizeChecker(this);
      this.autoSizeEnabled = true;
   }

   // Binary search for the largest size the tester accepts
   private int searchTextSize(int bottomLimit, int topLimit, CustomAutoResizeTextView.SizeTester sizeTester, RectF availableSpace) {
      int lastBest = bottomLimit;
      int lower = bottomLimit;

      // The range is bottomLimit to topLimit - 1. With 12 and 40 and every size fitting, probes
      // 25, 32, 36, 38 and 39 each raise lower and 39 is returned. With none fitting, probes 25,
      // 18, 14 and 12 lower upper, and lastBest ends at max(11, 12) = 12. If topLimit is at or
      // below bottomLimit the loop is skipped and bottomLimit is returned.
      int upper = topLimit - 1;
      int middle;
      int sizeTest;
      while(lower <= upper) {
         middle = (lower + upper) >>> 1;
         sizeTest = sizeTester.fits(middle, availableSpace);
         // Negative means the size fits, so the search moves above middle.
         if(sizeTest < 0) {
            lastBest = lower;
            lower = middle + 1;
         } else {
            // A zero answer ends the search on middle at once. A positive one means too big, so
            // the search moves below middle and lastBest drops to the new upper, clamped to
            // bottomLimit.
            if(sizeTest <= 0) {
               return middle;
            }

            upper = middle - 1;
            lastBest = Math.max(upper, bottomLimit);
         }
      }

      return lastBest;
   }

   private void resizeText() {
      if(this.autoSizeEnabled) {
         int minSize = (int)this.minTextSize;
         // Compound padding includes any drawables beside the text, so only the area left for text
         // counts.
         int availableHeight = this.getMeasuredHeight() - this.getCompoundPaddingBottom() - this.getCompoundPaddingTop();
         this.layoutWidth = this.getMeasuredWidth() - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
         // Before the first measure the width is not positive and nothing is done; onSizeChanged
         // runs this again once the size is known.
         if(this.layoutWidth > 0) {
            this.textPaint = new TextPaint(this.getPaint());
            this.textBounds.right = (float)this.layoutWidth;
            this.textBounds.bottom = (float)availableHeight;
            this.applyTextSize(minSize);
            return;
         }
      }

   }

   private void applyTextSize(int bottomLimit) {
      int bestSize = this.searchTextSize(bottomLimit, (int)this.textSize, this.sizeTester, this.textBounds);
      // Goes to super in pixels so the stored upper limit textSize stays unchanged; this class's
      // setTextSize would overwrite it and start another resize.
      super.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)bestSize);
      if(this.listener != null) {
         // The listener gets the pixel size, even when it equals the size already shown.
         this.listener.onTextSizeChanged(bestSize);
      }

   }

   @Override
   public int getMaxLines() {
      // Returns the tracked limit, -1 when unlimited, rather than the superclass value;
      // SizeChecker relies on that.
      return this.maxLines;
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Only a real change of width or height triggers a new search.
      if(w != oldw || h != oldh) {
         this.resizeText();
      }

   }

   @Override
   protected void onTextChanged(CharSequence text, int start, int before, int after) {
      super.onTextChanged(text, start, before, after);
      this.resizeText();
   }

   @Override
   public void setAllCaps(boolean allCaps) {
      super.setAllCaps(allCaps);
      this.resizeText();
   }

   @Override
   public void setLineSpacing(float add, float mult) {
      super.setLineSpacing(add, mult);
      this.spacingMultiplier = mult;
      this.spacingAdd = add;
   }

   @Override
   public void setLines(int lines) {
      super.setLines(lines);
      this.maxLines = lines;
      this.resizeText();
   }

   public void setListener(CustomAutoResizeTextView.OnTextSizeChangeListener listener) {
      this.listener = listener;
   }

   @Override
   public void setMaxLines(int maxlines) {
      super.setMaxLines(maxlines);
      this.maxLines = maxlines;
      this.resizeText();
   }

   public void setMinTextSize(float minTextSize) {
      this.minTextSize = minTextSize;
      this.resizeText();
   }

   @Override
   public void setSingleLine() {
      super.setSingleLine();
      this.maxLines = 1;
      this.resizeText();
   }

   @Override
   public void setSingleLine(boolean singleLine) {
      super.setSingleLine(singleLine);
      int maxlines = -1;
      if(singleLine) {
         maxlines = 1;
      }

      this.maxLines = maxlines;
      this.resizeText();
   }

   @Override
   public void setTextSize(float size) {
      // Scaled pixels, as in TextView. Only the upper limit is stored. The size actually shown is
      // the one the search picks.
      this.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
   }

   @Override
   public void setTextSize(int unit, float size) {
      Context context = this.getContext();
      Resources r;
      if(context == null) {
         r = Resources.getSystem();
      } else {
         r = context.getResources();
      }

      // Converted to pixels with the current display metrics; the system resources are used when
      // there is no context.
      this.textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
      this.resizeText();
   }

   @Override
   public void setTypeface(Typeface tf) {
      super.setTypeface(tf);
      this.resizeText();
   }

   public interface OnTextSizeChangeListener {
      void onTextSizeChanged(int textSize);
   }

   private interface SizeTester {
      int fits(int testSize, RectF availableSpace);
   }

   class SizeChecker implements CustomAutoResizeTextView.SizeTester {
      final RectF bounds;
      final CustomAutoResizeTextView view;

      SizeChecker(CustomAutoResizeTextView view) {
         this.bounds = new RectF();
         this.view = view;
      }

      @Override
      @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
      public int fits(int testSize, RectF availableSpace) {
         // Probes set their size on the shared textPaint, which keeps the last size tried until
         // the next search copies the paint again.
         this.view.textPaint.setTextSize((float)testSize);
         TransformationMethod method = this.view.getTransformationMethod();
         CharSequence text;
         // Applying the transformation (all caps, for example) measures the text as it will be
         // drawn.
         if(method != null) {
            text = method.getTransformation(this.view.getText(), this.view);
         } else {
            text = this.view.getText();
         }

         String workingText = text.toString();
         // Single line: height is one line of font spacing and width the full unwrapped text
         // width.
         if(this.view.getMaxLines() == 1) {
            this.bounds.bottom = this.view.textPaint.getFontSpacing();
            this.bounds.right = this.view.textPaint.measureText(workingText);
         } else {
            // Wraps at layoutWidth with the view's line spacing and font padding; more lines than
            // a set maxLines means too big.
            StaticLayout layout = new StaticLayout(workingText, this.view.textPaint, this.view.layoutWidth, Layout.Alignment.ALIGN_NORMAL, this.view.spacingMultiplier, this.view.spacingAdd, true);
            if(this.view.getMaxLines() != -1 && layout.getLineCount() > this.view.getMaxLines()) {
               return 1;
            }

            this.bounds.bottom = (float)layout.getHeight();
            int lineCount = layout.getLineCount();
            int maxWidth = -1;

            for(int i = 0; i < lineCount; ++i) {
               int lineEnd = layout.getLineEnd(i);
               // Each line but the last must end after a space, hyphen or newline, so a break
               // inside a word means too big; lineEnd > 0 keeps charAt(lineEnd - 1) in range.
               if(i < lineCount - 1 && lineEnd > 0) {
                  try {
                     if(!this.view.isWordBoundary(workingText.charAt(lineEnd - 1), workingText.charAt(lineEnd))) {
                        return 1;
                     }
                  } catch (StringIndexOutOfBoundsException e) {
                     // Rethrown with the text and the break offset added to the message.
                     throw new StringIndexOutOfBoundsException(e.getMessage() + "\nText: " + workingText + ", end value: " + Integer.toString(lineEnd));
                  }
               }

               // Width is the widest line, so a short last line does not hide a long one.
               if(maxWidth < layout.getLineRight(i) - layout.getLineLeft(i)) {
                  maxWidth = (int)layout.getLineRight(i) - (int)layout.getLineLeft(i);
               }
            }

            this.bounds.right = (float)maxWidth;
         }

         // Moved to the origin to line up with availableSpace, whose left and top are 0; the
         // answer is only ever -1 or 1, never 0.
         this.bounds.offsetTo(0.0F, 0.0F);
         return availableSpace.contains(this.bounds)?-1:1;
      }
   }
}
