/*
 * Status values for a download: metadata steps, guidebook download and unzip, DONE, and FAILED.
 */
package fr.alrorex.enums;

public enum DownloadStatusEnum {
	DOWNLOADING_METADATA,
	PARSING_METADATA,
	STORING_METADATA,
	DOWNLOADING_DIGITAL_GUIDEBOOK,
	UNZIPPING_DIGITAL_GUIDEBOOK,
	DONE,
	FAILED
}
