package com.larvalabs.svgandroid.dom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends DOMElement {
	private android.graphics.Path originPath = new android.graphics.Path();
	private android.graphics.Path renderPath = new android.graphics.Path();
	/**
	 * Flat x,y coordinate list, same layout as Polygon.
	 */
	private List<Float> points= new ArrayList<Float>();

	public void setPoints(ArrayList<Float> points) {
		this.points = points;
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
		originPath.reset();
		// Needs at least one pair; an odd number of values reads past the end.
		if (points.size() > 1) {
			originPath.moveTo(points.get(0), points.get(1));
			for (int i=2; i<points.size(); i+=2) {
				originPath.lineTo(points.get(i), points.get(i+1));
			}
		}
		localTransformMatrix.set(matrix);
		if (transformMatrix != null)
			localTransformMatrix.preConcat(transformMatrix);
		// Transform is baked into originPath before bounds are measured.
		originPath.transform(localTransformMatrix);
		originPath.computeBounds(originBounds, true);
	}

	public void render(Canvas canvas, Matrix matrix) {
		localTransformMatrix.set(matrix);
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
			localTransformMatrix.getValues(flatMatrix);
			// Stroke scales with horizontal scale, e.g. width 4 at scale 0.5 draws 2.
			strokePaint.setStrokeWidth(strokeWidth * flatMatrix[Matrix.MSCALE_X]);
			canvas.drawPath(renderPath, strokePaint);
		}
	}
}
