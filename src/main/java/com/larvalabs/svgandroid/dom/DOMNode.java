package com.larvalabs.svgandroid.dom;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * A node is prerendered once with the outer matrix to fix its bounds, then rendered with a canvas
 * and a matrix.
 */
public interface DOMNode {

	public void setParent(DOMNode parent);

	public DOMNode getParent();

	public void addChild(DOMNode node);

	public void setFillPaint(Paint paint);

	public void setStrokePaint(Paint paint);

	public void setStrokeWidth(float width);

	public void setTransformMatrix(Matrix matrix);

	public void setAnimateMatrix(Matrix matrix);

	public void setShadow(boolean show);

	public void setID(String id);

	public String getID();

	public RectF getBounds();

	public RectF getDisplayBounds();

	public float getStrokeWidth() ;

	public List<DOMNode> getChildren();

	public Matrix getTransformMatrix();

	/**
	 * Computes originBounds in the space given by matrix, applying the node's own transformMatrix.
	 */
	public void prerender(Matrix matrix);

	/**
	 * Draws using the given matrix; the animate matrix, not transformMatrix, applies here.
	 */
	public void render(Canvas canvas, Matrix matrix);

	void setAlpha(int alpha);
}
