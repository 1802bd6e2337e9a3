/*
 * Guidebook record that moves between three forms: web service JSON, a database row read through a
 * Cursor, and ContentValues for writing. The GUIDEBOOK_ constants name the CA_GUIDEBOOK table and
 * its columns, and the WS_ constants name the JSON fields. getContentValues writes the same five
 * columns the Cursor constructor reads, so a stored record reads back with the same fields.
 */
package fr.alrorex.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class Guidebook {
	public static final String GUIDEBOOK_TABLE_NAME = "CA_GUIDEBOOK";
	public static final String GUIDEBOOK_ID = "ca_guidebook_id";
	public static final String GUIDEBOOK_EDITOR = "ca_guidebook_editor";
	public static final String GUIDEBOOK_NAME = "ca_guidebook_name";
	public static final String GUIDEBOOK_FULL_IMAGE = "ca_guidebook_full";
	public static final String GUIDEBOOK_THUMB_IMAGE = "ca_guidebook_thumb";

	/**
	 * JSON keys from the web service; they differ from the column names above.
	 */
	private static final String WS_ID = "id_topo";
	private static final String WS_EDITOR = "editeur_topo";
	private static final String WS_NAME = "nom_topo";
	private static final String WS_FULL_IMAGE = "image_topo";
	private static final String WS_THUMB_IMAGE = "thumb_topo";

	private int _id;
	private String mEditor;
	private String mName;
	private String mFullImage;
	private String mThumbImage;

	public Guidebook(int id, String editor, String name, String fullImage, String thumbImage) {
		_id = id;
		mEditor = editor;
		mName = name;
		mFullImage = fullImage;
		mThumbImage = thumbImage;
	}

	public Guidebook(Cursor cursor) {
		// getColumnIndexOrThrow throws if any of the five columns is missing from the query. The
		// cursor must already be on a row.
		int id = cursor.getColumnIndexOrThrow(GUIDEBOOK_ID);
		int editor = cursor.getColumnIndexOrThrow(GUIDEBOOK_EDITOR);
		int name = cursor.getColumnIndexOrThrow(GUIDEBOOK_NAME);
		int fullImage = cursor.getColumnIndexOrThrow(GUIDEBOOK_FULL_IMAGE);
		int thumbImage = cursor.getColumnIndexOrThrow(GUIDEBOOK_THUMB_IMAGE);

		_id = cursor.getInt(id);
		mEditor = cursor.getString(editor);
		mName = cursor.getString(name);
		mFullImage = cursor.getString(fullImage);
		mThumbImage = cursor.getString(thumbImage);
	}

	public Guidebook(JSONObject jsonObject) throws JSONException {
		// Every key is optional: a missing key leaves the id at 0 and the strings at null. The id
		// is read as a string and parsed, so "12" gives 12, and a non-numeric value throws
		// NumberFormatException rather than JSONException.
		if (jsonObject.has(WS_ID)) {
			_id = Integer.parseInt(jsonObject.getString(WS_ID));
		}
		if (jsonObject.has(WS_EDITOR)) {
			mEditor = jsonObject.getString(WS_EDITOR);
		}
		if (jsonObject.has(WS_NAME)) {
			mName = jsonObject.getString(WS_NAME);
		}
		if (jsonObject.has(WS_FULL_IMAGE)) {
			mFullImage = jsonObject.getString(WS_FULL_IMAGE);
		}
		if (jsonObject.has(WS_THUMB_IMAGE)) {
			mThumbImage = jsonObject.getString(WS_THUMB_IMAGE);
		}
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// Null fields are stored as null in the values.
		values.put(GUIDEBOOK_ID, getId());
		values.put(GUIDEBOOK_EDITOR, getEditor());
		values.put(GUIDEBOOK_NAME, getName());
		values.put(GUIDEBOOK_FULL_IMAGE, getFullImage());
		values.put(GUIDEBOOK_THUMB_IMAGE, getThumbImage());

		return values;
	}

	public int getId() {
		return _id;
	}

	public String getEditor() {
		return mEditor;
	}

	public String getName() {
		return mName;
	}

	public String getFullImage() {
		return mFullImage;
	}

	public String getThumbImage() {
		return mThumbImage;
	}
}
