/*
 * Status values for site and guidebook sync steps, inventory retrieval, DONE, and FAILED.
 */
package fr.alrorex.enums;

public enum SynchronizationStatusEnum {
	DOWNLOADING_SITES,
	PARSING_SITES,
	STORING_SITES,
	DOWNLOADING_DIGITAL_GUIDEBOOKS,
	PARSING_DIGITAL_GUIDEBOOKS,
	STORING_DIGITAL_GUIDEBOOKS,
	RETRIEVING_INVENTORY,
	DONE,
	FAILED;
}
