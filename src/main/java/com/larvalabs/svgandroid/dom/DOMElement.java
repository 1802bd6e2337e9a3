package com.larvalabs.svgandroid.dom;

import android.graphics.BlurMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for every SVG node: holds child list, paints, transforms and the two bounding boxes that
 * prerender and render fill in.
 */
public abstract  class DOMElement implements DOMNode{
	protected List<DOMNode> children= new ArrayList<DOMNode>();
	protected int childCount = 0;
	protected DOMNode parent;

	protected String ID;

	protected Matrix animateMatrix;

	protected Matrix transformMatrix;

	protected Paint fillPaint = null;
	protected Paint strokePaint = null;
	/**
	 * One shared blur filter, radius 15, drawn outside the shape; subclasses attach it to their
	 * shadow paint.
	 */
	protected BlurMaskFilter blurMaskFilter = new BlurMaskFilter(15f, BlurMaskFilter.Blur.OUTER);
	protected Paint shadowPaint = null;

	protected float strokeWidth = 0f;

	protected Matrix localTransformMatrix = new Matrix();
	/**
	 * Scratch array for Matrix.getValues; index MSCALE_X gives the horizontal scale used to size
	 * strokes.
	 */
	protected float[] flatMatrix = new float[9];


	protected RectF originBounds = new RectF();
	protected RectF renderBounds = new RectF();

	@Override
	public DOMNode getParent() {
		return parent;
	}

	@Override
	public void setParent(DOMNode parent) {
		this.parent = parent;
	}

	@Override
	public void addChild(DOMNode node) {
		children.add(node);
		// Kept equal to children.size() after every add.
		childCount = children.size();
	}

	public void setFillPaint(Paint paint) {
		// The paint is copied, so later changes to the caller's paint do not reach this node.
		fillPaint = new Paint(paint);
	}

	public void setStrokePaint(Paint paint) {
		strokePaint = new Paint(paint);
		// Stroke width follows the paint passed in unless setStrokeWidth is called afterwards.
		this.strokeWidth = strokePaint.getStrokeWidth();
	}

	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
	}

	public void setTransformMatrix(Matrix matrix) {
		transformMatrix = matrix;
	}

	public void setAnimateMatrix(Matrix matrix) {
		animateMatrix = matrix;
	}


	public void setID(String id) {
		this.ID = id;
	}

	public String getID() {
		return ID;
	}

	public RectF getBounds() {
		return originBounds;
	}

	public RectF getDisplayBounds() {
		return renderBounds;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public List<DOMNode> getChildren() {
		return children;
	}

	public Matrix getTransformMatrix() {
		return transformMatrix;
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha goes to whichever paints exist and then down to every child.
		if(fillPaint!=null)
			fillPaint.setAlpha(alpha);
		if(strokePaint!=null)
			strokePaint.setAlpha(alpha);
		for(DOMNode node:children){
			node.setAlpha(alpha);
		}
	}

	@Override
	public void setShadow(boolean show) {
		for(DOMNode node:children){
			node.setShadow(show);
		}
	}
}
