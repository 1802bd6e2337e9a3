package com.larvalabs.svgandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Xml;

import com.larvalabs.svgandroid.dom.DOMElement;
import com.larvalabs.svgandroid.dom.DOMNode;
import com.larvalabs.svgandroid.dom.Ellipse;
import com.larvalabs.svgandroid.dom.Group;
import com.larvalabs.svgandroid.dom.Line;
import com.larvalabs.svgandroid.dom.Path;
import com.larvalabs.svgandroid.dom.Polygon;
import com.larvalabs.svgandroid.dom.Polyline;
import com.larvalabs.svgandroid.dom.Rect;
import com.larvalabs.svgandroid.dom.Svg;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds the DOM of an SVG document (svg, g, path, line, rect, circle, ellipse, polygon, polyline
 * with their fill, stroke and transform) and prerenders it in the pixel space of the background
 * bitmap it is drawn over.
 */
public class SVGParser {

	private static final String TAG = SVGParser.class.getName();

	private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
	private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");

	/**
	 * Parses the SVG, registers every element having an id and prerenders the tree so that SVG
	 * user units (viewBox, else width and height) map onto the background bitmap's pixels.
	 */
	public static SVG getSVGFromString(Context context, Bitmap background, String svgString) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(svgString));

		Map<String, DOMNode> mapper = new HashMap<>();
		ArrayList<DOMElement> parents = new ArrayList<>();
		ArrayList<Map<String, String>> styles = new ArrayList<>();
		ArrayList<Matrix> matrices = new ArrayList<>();
		Svg root = null;
		Matrix viewMatrix = null;
		int skipped = 0;

		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.END_TAG) {
				if (skipped > 0) {
					skipped--;
				} else {
					parents.remove(parents.size() - 1);
					styles.remove(styles.size() - 1);
					matrices.remove(matrices.size() - 1);
				}
				continue;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (skipped > 0 || (root == null) != name.equals("svg")) {
				// Elements not drawn here (defs, text, ...) are left out with their content.
				skipped++;
				continue;
			}

			DOMElement element = createElement(parser, name);
			if (element == null) {
				skipped++;
				continue;
			}

			// Style attributes inherit from the parent; a style="a:b;c:d" attribute overrides.
			Map<String, String> style = new HashMap<>(styles.isEmpty() ? defaultStyle() : styles.get(styles.size() - 1));
			for (String key : new String[]{"fill", "stroke", "stroke-width", "opacity", "fill-opacity",
					"stroke-opacity", "stroke-linecap", "stroke-linejoin", "display"}) {
				String value = parser.getAttributeValue(null, key);
				if (value != null) {
					style.put(key, value);
				}
			}
			String styleAttribute = parser.getAttributeValue(null, "style");
			if (styleAttribute != null) {
				for (String declaration : styleAttribute.split(";")) {
					int colon = declaration.indexOf(':');
					if (colon > 0) {
						style.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
					}
				}
			}

			if (viewMatrix == null) {
				viewMatrix = getViewMatrix(parser, background);
			}
			Matrix matrix = new Matrix(matrices.isEmpty() ? viewMatrix : matrices.get(matrices.size() - 1));
			String transform = parser.getAttributeValue(null, "transform");
			if (transform != null) {
				Matrix transformMatrix = parseTransform(transform);
				element.setTransformMatrix(transformMatrix);
				matrix.preConcat(transformMatrix);
			}

			applyStyle(element, style, matrix);

			String id = parser.getAttributeValue(null, "id");
			if (id != null) {
				element.setID(id);
				mapper.put(id, element);
			}

			if (root == null) {
				root = (Svg) element;
			} else {
				DOMElement parent = parents.get(parents.size() - 1);
				element.setParent(parent);
				parent.addChild(element);
			}
			parents.add(element);
			styles.add(style);
			matrices.add(matrix);
		}

		if (root == null) {
			throw new Exception("No svg element found");
		}
		root.prerender(viewMatrix);
		return new SVG(root, mapper);
	}

	/**
	 * Parses SVG path data (M, L, H, V, C, S, Q, T, A, Z, absolute in capitals, relative in lower
	 * case) into the path, which is reset first.
	 */
	public static void doPath(android.graphics.Path path, String d) {
		path.reset();
		if (d == null) {
			return;
		}
		Matcher matcher = Pattern.compile("[MmLlHhVvCcSsQqTtAaZz]|" + NUMBER.pattern()).matcher(d);
		ArrayList<String> tokens = new ArrayList<>();
		while (matcher.find()) {
			tokens.add(matcher.group());
		}

		float x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
		char command = 'M', previous = ' ';
		int i = 0;
		while (i < tokens.size()) {
			String token = tokens.get(i);
			if (Character.isLetter(token.charAt(0))) {
				command = token.charAt(0);
				i++;
			} else if (command == 'M') {
				// Pairs after a moveto are linetos.
				command = 'L';
			} else if (command == 'm') {
				command = 'l';
			}
			boolean relative = Character.isLowerCase(command);
			float dx = relative ? x : 0, dy = relative ? y : 0;
			switch (Character.toUpperCase(command)) {
				case 'M':
					x = dx + number(tokens, i++);
					y = dy + number(tokens, i++);
					path.moveTo(x, y);
					startX = x;
					startY = y;
					break;
				case 'L':
					x = dx + number(tokens, i++);
					y = dy + number(tokens, i++);
					path.lineTo(x, y);
					break;
				case 'H':
					x = dx + number(tokens, i++);
					path.lineTo(x, y);
					break;
				case 'V':
					y = dy + number(tokens, i++);
					path.lineTo(x, y);
					break;
				case 'C':
				case 'S': {
					float x1, y1;
					if (Character.toUpperCase(command) == 'C') {
						x1 = dx + number(tokens, i++);
						y1 = dy + number(tokens, i++);
					} else if ("CcSs".indexOf(previous) >= 0) {
						// The first control point reflects the previous curve's second one.
						x1 = 2 * x - controlX;
						y1 = 2 * y - controlY;
					} else {
						x1 = x;
						y1 = y;
					}
					controlX = dx + number(tokens, i++);
					controlY = dy + number(tokens, i++);
					x = dx + number(tokens, i++);
					y = dy + number(tokens, i++);
					path.cubicTo(x1, y1, controlX, controlY, x, y);
					break;
				}
				case 'Q':
				case 'T':
					if (Character.toUpperCase(command) == 'Q') {
						controlX = dx + number(tokens, i++);
						controlY = dy + number(tokens, i++);
					} else if ("QqTt".indexOf(previous) >= 0) {
						controlX = 2 * x - controlX;
						controlY = 2 * y - controlY;
					} else {
						controlX = x;
						controlY = y;
					}
					x = dx + number(tokens, i++);
					y = dy + number(tokens, i++);
					path.quadTo(controlX, controlY, x, y);
					break;
				case 'A': {
					float rx = Math.abs(number(tokens, i++));
					float ry = Math.abs(number(tokens, i++));
					float angle = number(tokens, i++);
					boolean largeArc = number(tokens, i++) != 0;
					boolean sweep = number(tokens, i++) != 0;
					float endX = dx + number(tokens, i++);
					float endY = dy + number(tokens, i++);
					arcTo(path, x, y, endX, endY, rx, ry, angle, largeArc, sweep);
					x = endX;
					y = endY;
					break;
				}
				case 'Z':
					path.close();
					x = startX;
					y = startY;
					break;
				default:
					// Anything else cannot be read further.
					return;
			}
			previous = command;
		}
	}

	private static float number(ArrayList<String> tokens, int index) {
		return Float.parseFloat(tokens.get(index));
	}

	/**
	 * Adds an elliptical arc from (x1, y1) to (x2, y2), worked out from its endpoints as SVG gives
	 * them.
	 */
	private static void arcTo(android.graphics.Path path, float x1, float y1, float x2, float y2,
							  float rx, float ry, float angle, boolean largeArc, boolean sweep) {
		if (rx == 0 || ry == 0 || (x1 == x2 && y1 == y2)) {
			path.lineTo(x2, y2);
			return;
		}
		double radians = Math.toRadians(angle);
		double cos = Math.cos(radians), sin = Math.sin(radians);
		// Endpoints in the ellipse's own (unrotated) frame, relative to their midpoint.
		double px = cos * (x1 - x2) / 2 + sin * (y1 - y2) / 2;
		double py = -sin * (x1 - x2) / 2 + cos * (y1 - y2) / 2;
		double scale = px * px / (rx * rx) + py * py / (ry * ry);
		if (scale > 1) {
			rx *= Math.sqrt(scale);
			ry *= Math.sqrt(scale);
		}
		double factor = Math.sqrt(Math.max(0, (rx * rx * ry * ry - rx * rx * py * py - ry * ry * px * px)
				/ (rx * rx * py * py + ry * ry * px * px)));
		if (largeArc == sweep) {
			factor = -factor;
		}
		double cx1 = factor * rx * py / ry;
		double cy1 = -factor * ry * px / rx;
		double cx = cos * cx1 - sin * cy1 + (x1 + x2) / 2.0;
		double cy = sin * cx1 + cos * cy1 + (y1 + y2) / 2.0;
		double start = Math.toDegrees(Math.atan2((py - cy1) / ry, (px - cx1) / rx));
		double end = Math.toDegrees(Math.atan2((-py - cy1) / ry, (-px - cx1) / rx));
		double sweepAngle = end - start;
		if (sweep && sweepAngle < 0) {
			sweepAngle += 360;
		} else if (!sweep && sweepAngle > 0) {
			sweepAngle -= 360;
		}

		RectF oval = new RectF((float) (cx - rx), (float) (cy - ry), (float) (cx + rx), (float) (cy + ry));
		if (angle == 0) {
			path.arcTo(oval, (float) start, (float) sweepAngle, false);
			return;
		}
		// A tilted ellipse: the arc is drawn untilted, then turned about its centre.
		android.graphics.Path arc = new android.graphics.Path();
		arc.arcTo(oval, (float) start, (float) sweepAngle, true);
		Matrix rotation = new Matrix();
		rotation.setRotate(angle, (float) cx, (float) cy);
		arc.transform(rotation);
		path.addPath(arc);
		path.setLastPoint(x2, y2);
	}

	private static DOMElement createElement(XmlPullParser parser, String name) {
		switch (name) {
			case "svg": {
				Svg svg = new Svg();
				svg.setWidth(length(parser, "width"));
				svg.setHeight(length(parser, "height"));
				return svg;
			}
			case "g": {
				Group group = new Group();
				String display = parser.getAttributeValue(null, "display");
				String style = parser.getAttributeValue(null, "style");
				group.setVisible(!"none".equals(display) && (style == null || !style.replace(" ", "").contains("display:none")));
				return group;
			}
			case "path": {
				Path path = new Path();
				path.setPath(parser.getAttributeValue(null, "d"));
				return path;
			}
			case "line": {
				Line line = new Line();
				line.setStartX(length(parser, "x1"));
				line.setStartY(length(parser, "y1"));
				line.setEndX(length(parser, "x2"));
				line.setEndY(length(parser, "y2"));
				return line;
			}
			case "rect": {
				Rect rect = new Rect();
				rect.setX(length(parser, "x"));
				rect.setY(length(parser, "y"));
				rect.setWidth(length(parser, "width"));
				rect.setHeight(length(parser, "height"));
				return rect;
			}
			case "circle":
			case "ellipse": {
				Ellipse ellipse = new Ellipse();
				ellipse.setCenterX(length(parser, "cx"));
				ellipse.setCenterY(length(parser, "cy"));
				boolean circle = name.equals("circle");
				ellipse.setRadiusX(length(parser, circle ? "r" : "rx"));
				ellipse.setRadiusY(length(parser, circle ? "r" : "ry"));
				return ellipse;
			}
			case "polygon": {
				Polygon polygon = new Polygon();
				polygon.setPoints(points(parser.getAttributeValue(null, "points")));
				return polygon;
			}
			case "polyline": {
				Polyline polyline = new Polyline();
				polyline.setPoints(points(parser.getAttributeValue(null, "points")));
				return polyline;
			}
			default:
				return null;
		}
	}

	/**
	 * A number attribute; units such as "px" are dropped and a missing one is 0.
	 */
	private static float length(XmlPullParser parser, String attribute) {
		String value = parser.getAttributeValue(null, attribute);
		if (value == null) {
			return 0;
		}
		Matcher matcher = NUMBER.matcher(value);
		return matcher.find() ? Float.parseFloat(matcher.group()) : 0;
	}

	private static ArrayList<Float> points(String value) {
		ArrayList<Float> points = new ArrayList<>();
		if (value != null) {
			Matcher matcher = NUMBER.matcher(value);
			while (matcher.find()) {
				points.add(Float.parseFloat(matcher.group()));
			}
		}
		return points;
	}

	private static Map<String, String> defaultStyle() {
		Map<String, String> style = new HashMap<>();
		style.put("fill", "black");
		style.put("stroke", "none");
		style.put("stroke-width", "1");
		return style;
	}

	/**
	 * Gives the element its paints. The stroke width is put in the prerender space (the matrix
	 * from the element's units to the bitmap's pixels), as render only scales it by the display.
	 */
	private static void applyStyle(DOMElement element, Map<String, String> style, Matrix matrix) {
		float opacity = opacity(style.get("opacity"));
		Integer fill = color(style.get("fill"));
		if (fill != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fill);
			paint.setAlpha(Math.round(255 * opacity * opacity(style.get("fill-opacity"))));
			element.setFillPaint(paint);
		}
		Integer stroke = color(style.get("stroke"));
		if (stroke != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(stroke);
			paint.setAlpha(Math.round(255 * opacity * opacity(style.get("stroke-opacity"))));
			String cap = style.get("stroke-linecap");
			paint.setStrokeCap("round".equals(cap) ? Paint.Cap.ROUND : "square".equals(cap) ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
			String join = style.get("stroke-linejoin");
			paint.setStrokeJoin("round".equals(join) ? Paint.Join.ROUND : "bevel".equals(join) ? Paint.Join.BEVEL : Paint.Join.MITER);
			element.setStrokePaint(paint);
			Matcher matcher = NUMBER.matcher(style.get("stroke-width"));
			float width = matcher.find() ? Float.parseFloat(matcher.group()) : 1;
			element.setStrokeWidth(matrix.mapRadius(width));
		}
	}

	private static float opacity(String value) {
		if (value == null) {
			return 1;
		}
		Matcher matcher = NUMBER.matcher(value);
		return matcher.find() ? Math.max(0, Math.min(1, Float.parseFloat(matcher.group()))) : 1;
	}

	/**
	 * A colour as "#rgb", "#rrggbb", "rgb(r, g, b)" or a name; null for "none" or what cannot be
	 * read.
	 */
	private static Integer color(String value) {
		if (value == null || value.equals("none")) {
			return null;
		}
		value = value.trim();
		try {
			if (value.startsWith("rgb(")) {
				Matcher matcher = NUMBER.matcher(value);
				int[] rgb = new int[3];
				for (int i = 0; i < 3 && matcher.find(); i++) {
					rgb[i] = Math.round(Float.parseFloat(matcher.group()) * (value.contains("%") ? 2.55f : 1f));
				}
				return Color.rgb(rgb[0], rgb[1], rgb[2]);
			}
			if (value.length() == 4 && value.charAt(0) == '#') {
				value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
						+ value.charAt(3) + value.charAt(3);
			}
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * A transform list such as "translate(10 20) rotate(45)", applied in the order written.
	 */
	static Matrix parseTransform(String transform) {
		Matrix matrix = new Matrix();
		Matcher matcher = TRANSFORM.matcher(transform);
		while (matcher.find()) {
			Matcher numbers = NUMBER.matcher(matcher.group(2));
			ArrayList<Float> values = new ArrayList<>();
			while (numbers.find()) {
				values.add(Float.parseFloat(numbers.group()));
			}
			Matrix step = new Matrix();
			switch (matcher.group(1)) {
				case "matrix":
					if (values.size() == 6) {
						step.setValues(new float[]{values.get(0), values.get(2), values.get(4),
								values.get(1), values.get(3), values.get(5), 0, 0, 1});
					}
					break;
				case "translate":
					step.setTranslate(values.get(0), values.size() > 1 ? values.get(1) : 0);
					break;
				case "scale":
					step.setScale(values.get(0), values.size() > 1 ? values.get(1) : values.get(0));
					break;
				case "rotate":
					if (values.size() > 2) {
						step.setRotate(values.get(0), values.get(1), values.get(2));
					} else {
						step.setRotate(values.get(0));
					}
					break;
				case "skewX":
					step.setSkew((float) Math.tan(Math.toRadians(values.get(0))), 0);
					break;
				case "skewY":
					step.setSkew(0, (float) Math.tan(Math.toRadians(values.get(0))));
					break;
				default:
					break;
			}
			matrix.preConcat(step);
		}
		return matrix;
	}

	/**
	 * Maps the svg element's user units (its viewBox, else its width and height) onto the bitmap.
	 */
	private static Matrix getViewMatrix(XmlPullParser parser, Bitmap background) {
		Matrix matrix = new Matrix();
		float x = 0, y = 0, width = length(parser, "width"), height = length(parser, "height");
		ArrayList<Float> viewBox = points(parser.getAttributeValue(null, "viewBox"));
		if (viewBox.size() == 4) {
			x = viewBox.get(0);
			y = viewBox.get(1);
			width = viewBox.get(2);
			height = viewBox.get(3);
		}
		matrix.setTranslate(-x, -y);
		if (width > 0 && height > 0) {
			matrix.postScale(background.getWidth() / width, background.getHeight() / height);
		}
		return matrix;
	}
}
