/*
 * Maps each audience level to its text code plus label, grades-label, and colour resource IDs.
 * fromCode finds the level that matches a code.
 */
package fr.alrorex.model;

import fr.alrorex.R;

public enum Audience implements EnumWithCode {
	BEGINNER("debutant", R.string.audience_beginner, R.string.audience_beginner_grade, R.color.light_green),
	AMATEUR("amateur", R.string.audience_amateur, R.string.audience_amateur_grade, R.color.light_orange),
	CONFIRMED("confirme", R.string.audience_confirmed, R.string.audience_confirmed_grade, R.color.dark_orange),
	HIGH_LEVEL("hautniveau", R.string.audience_high_level, R.string.audience_high_level_grade, R.color.dark_red);

	private String code;

	public int labelResId;
	public int gradesLabelResId;
	public int colorResId;

	Audience(String code, int labelResId, int gradesLabelResId, int colorResId) {
		this.code = code;
		this.labelResId = labelResId;
		this.gradesLabelResId = gradesLabelResId;
		this.colorResId = colorResId;
	}

	/**
	 * Linear, case-sensitive scan of all values. Example: "confirme" gives CONFIRMED, while
	 * "Confirme", an unknown code, or null gives null.
	 */
	public static Audience fromCode(String code) {
		for (Audience audience : values()) {
			if (audience.code.equals(code)) {
				return audience;
			}
		}
		return null;
	}

	@Override
	public String getCode() {
		return code;
	}
}
