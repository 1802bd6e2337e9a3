package com.larvalabs.svgandroid.dom;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Root node; its width and height are stored but not used for drawing here.
 */
public class Svg extends DOMElement {
    private float width ;

    private float height;

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void prerender(Matrix matrix) {
        localTransformMatrix.set(matrix);
        if (transformMatrix != null)
            localTransformMatrix.preConcat(transformMatrix);
        // Emptied first, so a new matrix gives new bounds rather than adding to the old ones.
        originBounds.setEmpty();
        for (DOMNode node : children) {
            node.prerender(localTransformMatrix);
            originBounds.union(node.getBounds());
        }
    }

    public void render(Canvas canvas, Matrix matrix) {
        // The root applies no animate matrix; only its children are drawn.
        localTransformMatrix.set(matrix);
        localTransformMatrix.mapRect(renderBounds, originBounds);
        for (DOMNode node : children) {
            node.render(canvas, localTransformMatrix);
        }
    }
}
