package com.larvalabs.svgandroid.dom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Ellipse extends DOMElement {
	private float centerX,centerY;
	private float radiusX,radiusY;

	public void setCenterX(float cx) {
		centerX = cx;
	}

	public void setCenterY(float cy) {
		centerY = cy;
	}

	public void setRadiusX(float rx) {
            this.radiusX = rx;
	}

	public void setRadiusY(float ry) {
		this.radiusY = ry;
	}

	/**
	 * Shadow needs a stroke paint; with none, show=true leaves any earlier shadow paint unchanged.
	 */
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
		// Bounds from center and radii, e.g. cx 10, rx 4 gives left 6, right 14.
		originBounds.set(centerX - radiusX, centerY - radiusY, centerX + radiusX, centerY + radiusY);
		localTransformMatrix.set(matrix);
		if (transformMatrix != null)
			localTransformMatrix.preConcat(transformMatrix);
		// originBounds now holds the transformed box, so render maps an already transformed
		// rectangle.
		localTransformMatrix.mapRect(originBounds);
	}

	public void render(Canvas canvas, Matrix matrix) {
		localTransformMatrix.set(matrix);
		localTransformMatrix.mapRect(renderBounds, originBounds);
		if (shadowPaint != null) {
			// Reads the current scale first, like the stroke below.
			localTransformMatrix.getValues(flatMatrix);
			shadowPaint.setStrokeWidth(strokeWidth * flatMatrix[Matrix.MSCALE_X]);
			canvas.drawOval(renderBounds, shadowPaint);
		}
		if (fillPaint != null)
			canvas.drawOval(renderBounds, fillPaint);
		if (strokePaint != null) {
			// Reads the current scale so the stroke widens with zoom, e.g. width 2 at scale 3
			// draws 6.
			localTransformMatrix.getValues(flatMatrix);
			strokePaint.setStrokeWidth(strokeWidth * flatMatrix[Matrix.MSCALE_X]);
			canvas.drawOval(renderBounds, strokePaint);
		}

	}

}
