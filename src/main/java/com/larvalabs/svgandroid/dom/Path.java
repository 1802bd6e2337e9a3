package com.larvalabs.svgandroid.dom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.larvalabs.svgandroid.SVGParser;

public class Path extends DOMElement {
	private android.graphics.Path originPath = new android.graphics.Path();
	private android.graphics.Path renderPath = new android.graphics.Path();
	private String path;

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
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
		// Parses the path string into originPath each prerender.
		SVGParser.doPath(originPath, path);
		localTransformMatrix.set(matrix);
		if (transformMatrix != null)
			localTransformMatrix.preConcat(transformMatrix);
		// Transform is baked into originPath, so render applies the render matrix on top of it.
		originPath.transform(localTransformMatrix);
		// Bounds are taken after baking in the transform, so they match the stored path.
		originPath.computeBounds(originBounds, true);
	}

	public void render(Canvas canvas, Matrix matrix) {
		localTransformMatrix.set(matrix);
		originPath.transform(localTransformMatrix, renderPath);
		// Bounds come from mapping the stored box rather than measuring renderPath.
		localTransformMatrix.mapRect(renderBounds, originBounds);
		if (shadowPaint != null) {
			// Reads the current scale first, like the stroke below.
			localTransformMatrix.getValues(flatMatrix);
			shadowPaint.setStrokeWidth(strokeWidth * flatMatrix[Matrix.MSCALE_X]);
			canvas.drawPath(renderPath, shadowPaint);
		}
		if (fillPaint != null)
			canvas.drawPath(renderPath, fillPaint);
		if (strokePaint != null) {
			// Scale is read right before sizing so the stroke tracks the current matrix.
			localTransformMatrix.getValues(flatMatrix);
			strokePaint.setStrokeWidth(strokeWidth * flatMatrix[Matrix.MSCALE_X]);
			canvas.drawPath(renderPath, strokePaint);
		}
	}
}
