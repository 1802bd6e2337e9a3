/*
 * Gives enums a string code accessor; Audience, ClimbingType, and Exposition implement it.
 */
package fr.alrorex.model;

public interface EnumWithCode {
	String getCode();
}
