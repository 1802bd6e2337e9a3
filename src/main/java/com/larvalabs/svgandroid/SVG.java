package com.larvalabs.svgandroid;

import com.larvalabs.svgandroid.dom.DOMNode;
import com.larvalabs.svgandroid.dom.Svg;

import java.util.Map;

/**
 * A parsed SVG: its root node, already prerendered, and every element having an id, by id.
 */
public class SVG {
	private Svg root;
	private Map<String, DOMNode> mapper;

	SVG(Svg root, Map<String, DOMNode> mapper) {
		this.root = root;
		this.mapper = mapper;
	}

	public Svg getRoot() {
		return root;
	}

	public Map<String, DOMNode> getMapper() {
		return mapper;
	}
}
