/*
 * Maps each compass exposition, plus ALL, to a short text code and a label resource ID.
 */
package fr.alrorex.model;

import fr.alrorex.R;

public enum Exposition implements EnumWithCode {
	NORTH("N", R.string.exposition_north),
	NORTH_EAST("NE", R.string.exposition_north_east),
	NORTH_WEST("NW", R.string.exposition_north_west),
	SOUTH("S", R.string.exposition_south),
	SOUTH_EAST("SE", R.string.exposition_south_east),
	SOUTH_WEST("SW", R.string.exposition_south_west),
	EAST("E", R.string.exposition_east),
	WEST("W", R.string.exposition_west),
	ALL("Toutes", R.string.exposition_all);

	private String code;

	public int labelResId;

	Exposition(String code, int labelResId) {
		this.code = code;
		this.labelResId = labelResId;
	}

	/**
	 * Exact match on the code: "NE" gives NORTH_EAST, while "ne", an unknown value, or null gives
	 * null.
	 */
	public static Exposition fromCode(String code) {
		for (Exposition exposition : values()) {
			if (exposition.code.equals(code)) {
				return exposition;
			}
		}
		return null;
	}

	@Override
	public String getCode() {
		return code;
	}
}
