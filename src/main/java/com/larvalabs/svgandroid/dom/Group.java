package com.larvalabs.svgandroid.dom;

import android.graphics.Canvas;
import android.graphics.Matrix;

public class Group extends DOMElement {
	private boolean visible=true;

	public void setVisible(boolean value) {
		visible = value;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * originBounds is emptied, then grown by union with each child's bounds.
	 */
	public void prerender(Matrix matrix) {
		localTransformMatrix.set(matrix);
		if (transformMatrix != null)
			localTransformMatrix.preConcat(transformMatrix);
		originBounds.setEmpty();
		for (DOMNode node : children) {
			node.prerender(localTransformMatrix);
			originBounds.union(node.getBounds());
		}
	}

	public void render(Canvas canvas, Matrix matrix) {
		// A hidden group skips itself and all descendants.
		if (visible) {
			localTransformMatrix.set(matrix);
			// Animation is applied at draw time on top of whatever the parent passes down.
			if (animateMatrix != null)
				localTransformMatrix.preConcat(animateMatrix);
			localTransformMatrix.mapRect(renderBounds, originBounds);
			for (DOMNode node : children) {
				node.render(canvas, localTransformMatrix);
			}
		}
	}
}
