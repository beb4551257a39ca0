/*
 * Draws a fixed vector emblem onto an Android canvas, scaled uniformly to fit a width-by-height
 * box and centered in it. In design units the emblem is an outer contour around (148, 148), a
 * curved inner contour, and two dots of radius 20 at (78, 148.09) and (218, 148.09). drawShape
 * computes one scale, then builds each piece into the shared path, maps it through the shared
 * matrix and paints it with the shared fill and stroke paints, which resetPaints rebuilds between
 * pieces. drawOutline runs the same drawing with the inherited outlineOnly flag set, so the fill
 * is skipped and the stroke uses the inherited outline color and width.
 */
package com.bramerel.awesome.filter.grid.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import com.bramerel.awesome.filter.grid.base.BaseShape;

public class ShapeDrawer extends BaseShape {
	/**
	 * Optional filter that resetPaints applies to both paints on every call; null leaves them
	 * unfiltered.
	 */
	protected static ColorFilter colorFilter;
	/**
	 * Fit factor from the last drawShape call; resetPaints code 2 reads it, so it must be set
	 * before that code runs.
	 */
	private static float scale;
	/**
	 * These drawing objects are static, so every instance shares them; drawShape resets each one
	 * before use instead of relying on earlier state.
	 */
	private static final Matrix matrix = new Matrix();
	private static final Paint fillPaint = new Paint();
	private static final Paint strokePaint = new Paint();
	private static final Path path = new Path();

	// Resets both paints, then applies the given style codes in order.
	private static void resetPaints(Integer... styles) {
		int count;
		Paint target;
		int color;
		// Paint.reset also drops the xfermode, stroke width and color left by the previous piece,
		// which is why drawShape sets the xfermode again after each call.
		fillPaint.reset();
		strokePaint.reset();
		if (colorFilter != null) {
			fillPaint.setColorFilter(colorFilter);
			strokePaint.setColorFilter(colorFilter);
		}
		fillPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		// Codes: 0 makes the fill opaque black, 1 sets a miter join, 2 sets the miter limit to
		// four times the current scale, 3 sets a butt cap, 4 makes the stroke fully transparent;
		// any other code is ignored.
		count = styles.length;
		for (int i = 0; i < count; i++) {
			switch (styles[i]) {
			case 0:
				target = fillPaint;
				color = Color.parseColor("#000000");
				break;
			case 1:
				strokePaint.setStrokeJoin(Paint.Join.MITER);
				continue;
			case 2:
				strokePaint.setStrokeMiter(scale * 4.0f);
				continue;
			case 3:
				strokePaint.setStrokeCap(Paint.Cap.BUTT);
				continue;
			case 4:
				target = strokePaint;
				color = Color.argb(0, 0, 0, 0);
				break;
			default:
				continue;
			}
			// Only codes 0 and 4 reach this line, since codes 1 to 3 and unknown codes continue
			// the loop before it.
			target.setColor(color);
		}
	}

	@Override
	public void drawShape(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		// The design box is 516 by 512 units, and keeping the smaller ratio fits the whole shape
		// inside. For example, width 1032 and height 512 give 2 and 1, so scale becomes 1.
		float scaleX = width / 516.0f;
		float scaleY = height / 512.0f;
		if (scaleX >= scaleY) {
			scaleX = scaleY;
		}
		scale = scaleX;
		resetPaints();
		canvas.save();
		// Centers the scaled box and then adds the offsets. With the example above, the box is 516
		// px wide, leaving (1032 − 516) / 2 = 258 px on each side.
		canvas.translate((width - (scale * 516.0f)) / 2.0f + offsetX, (height - (scale * 512.0f)) / 2.0f + offsetY);
		matrix.reset();
		// Path coordinates span about 0 to 296, so the extra 1.73 stretches them to roughly the
		// box size before fitting: 296.08 × 1.73 ≈ 512.2.
		matrix.setScale(scale * 1.73f, scale * 1.73f);
		canvas.save();
		// The stroke starts fully transparent; only outline mode below gives it a color and width.
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setStrokeMiter(scale * 4.0f);
		canvas.save();
		canvas.save();
		fillPaint.setColor(Color.parseColor("#000000"));
		path.reset();
		// First piece: the outer closed contour, a second contour tracing the curved inner region,
		// and the dot centered at (78, 148.09).
		path.moveTo(296.05f, 147.96f);
		path.cubicTo(296.05f, 147.86f, 296.05f, 147.77f, 296.05f, 147.68f);
		path.cubicTo(295.82f, 66.26f, 229.54f, 0.0f, 148.1f, 0.0f);
		path.cubicTo(109.55f, 0.0f, 73.06f, 14.63f, 45.34f, 41.4f);
		path.cubicTo(17.7f, 68.09f, 1.68f, 104.04f, 0.24f, 142.04f);
		path.lineTo(0.26f, 142.04f);
		path.cubicTo(0.1f, 144.04f, 0.02f, 146.25f, 0.02f, 148.03f);
		path.cubicTo(0.02f, 149.73f, 0.21f, 154.11f, 0.22f, 154.36f);
		path.cubicTo(1.82f, 192.56f, 17.91f, 228.23f, 45.53f, 254.78f);
		path.cubicTo(73.23f, 281.42f, 109.65f, 296.08f, 148.08f, 296.08f);
		path.cubicTo(229.52f, 296.08f, 295.9f, 229.83f, 296.06f, 148.38f);
		path.cubicTo(296.06f, 148.25f, 296.06f, 148.1f, 296.05f, 147.96f);
		path.moveTo(148.08f, 280.09f);
		path.cubicTo(113.8f, 280.09f, 81.32f, 267.01f, 56.62f, 243.26f);
		path.cubicTo(46.81f, 233.83f, 38.63f, 223.11f, 32.25f, 211.47f);
		path.cubicTo(39.73f, 216.9f, 48.08f, 220.93f, 56.92f, 223.4f);
		path.cubicTo(56.9f, 223.39f, 56.88f, 223.38f, 56.86f, 223.36f);
		path.cubicTo(63.7f, 225.29f, 70.83f, 226.3f, 78.08f, 226.3f);
		path.cubicTo(98.46f, 226.3f, 117.74f, 218.49f, 132.37f, 204.31f);
		path.cubicTo(146.96f, 190.18f, 155.38f, 171.22f, 156.08f, 150.94f);
		path.cubicTo(156.12f, 145.84f, 156.09f, 145.84f, 156.09f, 145.93f);
		path.lineTo(156.09f, 145.81f);
		path.cubicTo(157.37f, 112.35f, 184.36f, 86.17f, 217.87f, 86.17f);
		path.cubicTo(252.06f, 86.17f, 279.71f, 113.92f, 279.71f, 148.11f);
		path.cubicTo(279.71f, 148.11f, 279.71f, 148.11f, 279.71f, 148.11f);
		path.cubicTo(279.71f, 148.17f, 279.89f, 148.46f, 279.89f, 148.58f);
		path.cubicTo(279.59f, 221.08f, 220.61f, 280.09f, 148.08f, 280.09f);
		path.moveTo(98.0f, 148.09f);
		path.cubicTo(98.0f, 159.12f, 89.03f, 168.09f, 78.0f, 168.09f);
		path.cubicTo(66.97f, 168.09f, 58.0f, 159.12f, 58.0f, 148.09f);
		path.cubicTo(58.0f, 137.06f, 66.97f, 128.09f, 78.0f, 128.09f);
		path.cubicTo(89.03f, 128.09f, 98.0f, 137.06f, 98.0f, 148.09f);
		// Points are mapped here rather than through the canvas, so the canvas holds only the
		// centering translation and stroke width stays in pixels.
		path.transform(matrix);
		// The inherited xfermode is applied only on request, and it has to come after resetPaints
		// because reset clears it.
		if (useXfermode) {
			fillPaint.setXfermode(this.xfermode);
			strokePaint.setXfermode(this.xfermode);
		}
		// Outline mode skips the fill and gives the stroke the inherited color and width;
		// otherwise the transparent stroke is drawn over the fill.
		if (outlineOnly) {
			strokePaint.setColor(outlineColor);
			strokePaint.setStrokeWidth(outlineWidth);
		} else {
			canvas.drawPath(path, fillPaint);
		}
		canvas.drawPath(path, strokePaint);
		canvas.restore();
		// Rebuilds the paints for the next piece: transparent stroke, butt cap, miter join and
		// miter limit; the fill is then set to black directly.
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2));
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.save();
		path.reset();
		// Second piece: the other dot, a radius-20 circle centered at (218, 148.09).
		path.moveTo(218.0f, 128.09f);
		path.cubicTo(206.97f, 128.09f, 198.0f, 137.06f, 198.0f, 148.09f);
		path.cubicTo(198.0f, 159.12f, 206.97f, 168.09f, 218.0f, 168.09f);
		path.cubicTo(229.03f, 168.09f, 238.0f, 159.12f, 238.0f, 148.09f);
		path.cubicTo(238.0f, 137.06f, 229.03f, 128.09f, 218.0f, 128.09f);
		path.transform(matrix);
		// The xfermode and outline settings are repeated because resetPaints dropped them.
		if (useXfermode) {
			fillPaint.setXfermode(this.xfermode);
			strokePaint.setXfermode(this.xfermode);
		}
		if (outlineOnly) {
			strokePaint.setColor(outlineColor);
			strokePaint.setStrokeWidth(outlineWidth);
		} else {
			canvas.drawPath(path, fillPaint);
		}
		canvas.drawPath(path, strokePaint);
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		// Each restore from here on pairs with an earlier save, so the save count returns to where
		// it was before drawShape.
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2));
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.save();
		canvas.restore();
		resetPaints(Integer.valueOf(4), Integer.valueOf(3), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(0));
		canvas.restore();
		// Leaves both paints with their default fill and stroke styles and no style codes applied.
		resetPaints();
		// Matches the save taken before the centering translation, so the caller's canvas matrix
		// is unchanged after the call.
		canvas.restore();
	}

	@Override
	public void drawOutline(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		// drawShape reads the inherited flag, and it is cleared afterwards so later drawShape
		// calls fill normally.
		outlineOnly = true;
		drawShape(canvas, width, height, offsetX, offsetY, useXfermode);
		outlineOnly = false;
	}
}
