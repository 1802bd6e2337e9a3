/*
 * Three storage states: readable, writable, or unavailable.
 */
package fr.alrorex.enums;

public enum StorageStateEnum {
	READABLE,
	WRITABLE,
	UNAVAILABLE
}
