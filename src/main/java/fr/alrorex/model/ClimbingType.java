/*
 * Maps each climbing type to its text code plus label and colour resource IDs; fromCode finds the
 * type that matches a code.
 */
package fr.alrorex.model;

import fr.alrorex.R;

public enum ClimbingType implements EnumWithCode {
	BLOC("Bloc", R.string.climbing_type_bouldering, R.color.bouldering),
	COUENNE("Couenne", R.string.climbing_type_single_pitch, R.color.single_pitch),
	GRANDE_VOIE("Grande voie", R.string.climbing_type_multi_pitch, R.color.multi_pitch),
	PSYCHOBLOC("Psychobloc", R.string.climbing_type_deep_water_solo, R.color.deep_water_solo),
	SAE("Structure Artificielle d'Escalade", R.string.climbing_type_climbing_wall, R.color.sae);

	private String code;

	public int labelResId;
	public int colorResId;

	ClimbingType(String code, int labelResId, int colorResId) {
		this.code = code;
		this.labelResId = labelResId;
		this.colorResId = colorResId;
	}

	/**
	 * Exact, case-sensitive match: "Grande voie" gives GRANDE_VOIE, while "grande voie" or null
	 * gives null.
	 */
	public static ClimbingType fromCode(String code) {
		for (ClimbingType climbingType : values()) {
			if (climbingType.code.equals(code)) {
				return climbingType;
			}
		}
		return null;
	}

	@Override
	public String getCode() {
		return code;
	}
}
