package com.larvalabs.svgandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.larvalabs.svgandroid.dom.DOMNode;
import com.larvalabs.svgandroid.dom.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The SVG route overlays: path data, and the tree built and prerendered over the background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SVGParserTest {

	@Test
	public void pathDataInAbsoluteAndRelativeCommands() {
		// The same rectangle in absolute form; the relative form below reaches it by h20 from x 10
		// to 30 and v30 from y 10 to 40.
		assertPath(new RectF(10, 10, 30, 40), "M10 10 H30 V40 L10 40 Z");
		assertPath(new RectF(10, 10, 30, 40), "m10 10 h20 v30 l-20 0 z");
		// Pairs after a moveto are linetos; numbers may run together.
		assertPath(new RectF(10, 10, 30, 40), "m10,10 20,0 0,30");
		// "-" and a second "." each start a new number, so this is l 20.5 0.5 from (10,-10),
		// ending at (30.5,-9.5).
		assertPath(new RectF(10, -10, 30.5f, -9.5f), "M10-10l20.5.5");
		// Curves: the bounds of their points, the smooth ones reflecting the last control point.
		assertPath(new RectF(0, -100, 200, 100), "M0 0 c0 100 100 100 100 0 s100 -100 100 0");
		// T mirrors the control point (50,100) about (100,0) to (150,-100).
		assertPath(new RectF(0, -100, 200, 100), "M0 0 Q50 100 100 0 T200 0");
		// Arcs: the sweep flag picks the half above or below.
		assertPath(new RectF(0, 0, 100, 50), "M0 50 A50 50 0 0 1 100 50");
		assertPath(new RectF(0, 50, 100, 100), "M0 50 a50 50 0 0 0 100 0");
	}

	@Test
	public void treeWithGroupsTransformsAndIdsInTheBitmapsPixels() throws Exception {
		// 400 x 100 user units over an 800 x 200 background: twice the size.
		SVG svg = SVGParser.getSVGFromString(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888),
				"<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400\" height=\"100\">"
						+ "<defs><path id=\"hidden\" d=\"M0 0 L1 1\"/></defs><title>Sector</title>"
						+ "<g id=\"V1\" transform=\"translate(10,5)\" stroke=\"#00ff00\" stroke-width=\"3\" fill=\"none\">"
						+ "<path id=\"p\" d=\"M0 0 L10 10\"/>"
						+ "<g transform=\"scale(2) rotate(90)\"><line id=\"l\" x1=\"0\" y1=\"0\" x2=\"10\" y2=\"0\"/></g>"
						+ "</g>"
						+ "<g id=\"V2\" style=\"display:none\"><rect id=\"r\" x=\"1\" y=\"2\" width=\"3\" height=\"4\" fill=\"#123456\"/></g>"
						+ "<circle id=\"c\" cx=\"50\" cy=\"50\" r=\"10\" style=\"fill:red;stroke:none\"/>"
						+ "<ellipse id=\"e\" cx=\"50\" cy=\"50\" rx=\"10\" ry=\"5\" transform=\"matrix(1 0 0 1 100 0)\"/>"
						+ "<polygon id=\"pg\" points=\"0,0 10,0 10,10\"/>"
						+ "<polyline id=\"pl\" points=\"0 0 5 5 10 0\"/>"
						+ "</svg>");

		// The top-level children are V1, V2, c, e, pg and pl. defs and title are not counted.
		assertEquals(6, svg.getRoot().getChildren().size());
		// Elements inside defs are not registered by id.
		assertNull(svg.getMapper().get("hidden"));
		DOMNode path = svg.getMapper().get("p");
		assertSame(svg.getMapper().get("V1"), path.getParent());
		// The line (0,0)-(10,10) is moved by (10,5) to (10,5)-(20,15), then doubled to
		// (20,10)-(40,30).
		assertEquals(new RectF(20, 10, 40, 30), path.getBounds());
		// The stroke width 3 is inherited from V1 and doubled by the background scale.
		assertEquals(6, path.getStrokeWidth(), 0.01);
		DOMNode line = svg.getMapper().get("l");
		// rotate(90) turns (10,0) into (0,10), and scale(2) makes (0,20). translate(10,5) gives
		// (10,5)-(10,25), doubled to (20,10)-(20,50).
		assertEquals(new RectF(20, 10, 20, 50), line.getBounds());
		// 3 × 2 for the inner group × 2 for the background gives 12.
		assertEquals(12, line.getStrokeWidth(), 0.01);
		assertFalse(((Group) svg.getMapper().get("V2")).isVisible());
		// A hidden group's children still get bounds: x 1 to 4 and y 2 to 6, doubled.
		assertEquals(new RectF(2, 4, 8, 12), svg.getMapper().get("r").getBounds());
		assertEquals(new RectF(80, 80, 120, 120), svg.getMapper().get("c").getBounds());
		// The ellipse spans x 40 to 60 and y 45 to 55; the matrix adds 100 to x, and the
		// background doubles everything.
		assertEquals(new RectF(280, 90, 320, 110), svg.getMapper().get("e").getBounds());
		assertEquals(new RectF(0, 0, 20, 20), svg.getMapper().get("pg").getBounds());
		assertEquals(new RectF(0, 0, 20, 10), svg.getMapper().get("pl").getBounds());
		// Drawn as prerendered: the line, scaled, turned and moved by its groups, runs down x = 20.
		Bitmap drawn = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
		svg.getRoot().render(new Canvas(drawn), new Matrix());
		assertEquals(new RectF(20, 10, 20, 50), line.getDisplayBounds());
		// (20,30) is midway down the line, inside its 12-pixel green stroke.
		assertEquals(Color.GREEN, drawn.getPixel(20, 30));

		// A viewBox wins over width and height.
		svg = SVGParser.getSVGFromString(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888),
				"<svg viewBox=\"100 0 200 50\" width=\"999\"><path id=\"V1\" d=\"M100 0 L150 50\"/></svg>");
		// The viewBox 200 x 50 over 800 x 200 scales by 4 after shifting x by -100, so
		// (100,0)-(150,50) becomes (0,0)-(200,200).
		assertEquals(new RectF(0, 0, 200, 200), svg.getMapper().get("V1").getBounds());
	}

	/** Parsed twice into the same path, which must hold the second data only. */
	private static void assertPath(RectF expected, String data) {
		Path path = new Path();
		SVGParser.doPath(path, "M-500 -500 L500 500");
		SVGParser.doPath(path, data);
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		assertEquals(data, expected.left, bounds.left, 0.01);
		assertEquals(data, expected.top, bounds.top, 0.01);
		assertEquals(data, expected.right, bounds.right, 0.01);
		assertEquals(data, expected.bottom, bounds.bottom, 0.01);
	}
}
