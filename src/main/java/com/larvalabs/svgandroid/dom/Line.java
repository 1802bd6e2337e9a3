package com.larvalabs.svgandroid.dom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Line extends DOMElement {
	private android.graphics.Path originPath = new android.graphics.Path();
	private android.graphics.Path renderPath = new android.graphics.Path();
	private float startX,startY;
	private float endX,endY;

	public void setStartX(float value) {
		startX = value;
	}

	public void setStartY(float value) {
		startY = value;
	}

	public void setEndX(float value) {
		endX = value;
	}

	public void setEndY(float value) {
		endY = value;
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
		// Reset first, since the path is rebuilt from the four coordinates on every prerender.
		originPath.reset();
		originPath.moveTo(startX, startY);
		originPath.lineTo(endX, endY);
		// Bounds are of the untransformed segment; the matrix is applied to the box afterwards.
		originPath.computeBounds(originBounds, true);
		localTransformMatrix.set(matrix);
		if (transformMatrix != null)
			localTransformMatrix.preConcat(transformMatrix);
		localTransformMatrix.mapRect(originBounds);
		// Baked into originPath, as Path does; render applies the render matrix on top.
		originPath.transform(localTransformMatrix);
	}

	public void render(Canvas canvas, Matrix matrix) {
		localTransformMatrix.set(matrix);
		// originPath keeps the prerender transform; only renderPath carries the render matrix.
		originPath.transform(localTransformMatrix, renderPath);
		renderPath.computeBounds(renderBounds, true);
		if (shadowPaint != null) {
			// Reads the current scale first, like the stroke below.
			localTransformMatrix.getValues(flatMatrix);
			shadowPaint.setStrokeWidth(strokeWidth * flatMatrix[Matrix.MSCALE_X]);
			canvas.drawPath(renderPath, shadowPaint);
		}
		if (fillPaint != null)
			canvas.drawPath(renderPath, fillPaint);
		if (strokePaint != null) {
			// Refreshes the scale before sizing the stroke, e.g. width 1.5 at scale 2 draws 3.
			localTransformMatrix.getValues(flatMatrix);
			strokePaint.setStrokeWidth(strokeWidth * flatMatrix[Matrix.MSCALE_X]);
			canvas.drawPath(renderPath, strokePaint);
		}
	}
}
