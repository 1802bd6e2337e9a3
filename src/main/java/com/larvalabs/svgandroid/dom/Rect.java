package com.larvalabs.svgandroid.dom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Rect extends DOMElement {

	private float x,y;
	private float width,height;

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setShadow(boolean show) {
		if (show) {
			if (strokePaint != null) {
				shadowPaint = new Paint(strokePaint);
				shadowPaint.setColor(Color.BLACK);
				shadowPaint.setMaskFilter(blurMaskFilter);
			}
		}else
			shadowPaint = null;
	}

	public void prerender(Matrix matrix) {
		// Box from corner and size, e.g. x 5, width 10 gives right 15.
		originBounds.set(x, y, x + width, y + height);
		localTransformMatrix.set(matrix);
		if (transformMatrix != null)
			localTransformMatrix.preConcat(transformMatrix);
		// originBounds is replaced by the transformed box, which render maps again.
		localTransformMatrix.mapRect(originBounds);
	}

	public void render(Canvas canvas, Matrix matrix) {
		localTransformMatrix.set(matrix);
		localTransformMatrix.mapRect(renderBounds, originBounds);
		if (shadowPaint != null) {
			// Reads the current scale first, like the stroke below.
			localTransformMatrix.getValues(flatMatrix);
			shadowPaint.setStrokeWidth(strokeWidth * flatMatrix[Matrix.MSCALE_X]);
			canvas.drawRect(renderBounds, shadowPaint);
		}
		if (fillPaint != null)
			canvas.drawRect(renderBounds, fillPaint);
		if (strokePaint != null) {
			localTransformMatrix.getValues(flatMatrix);
			// Scale read just before sizing, e.g. width 2 at scale 2 draws 4.
			strokePaint.setStrokeWidth(strokeWidth * flatMatrix[Matrix.MSCALE_X]);
			canvas.drawRect(renderBounds, strokePaint);
		}
	}
}
