/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: the members the app calls,
 * delegating to android.database.sqlite.SQLiteDatabase on a plain (not encrypted) SQLite file.
 * loadLibs does nothing: there is no native library to load.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {
	private final android.database.sqlite.SQLiteDatabase mDb;

	/** The factory type of the SQLCipher constructors; the app passes null. */
	public interface CursorFactory {
	}

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		mDb = db;
	}

	public static void loadLibs(Context context) {
	}

	public boolean isOpen() {
		return mDb.isOpen();
	}

	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs);
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return mDb.query(distinct, table, noColumns(columns), selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return mDb.query(table, noColumns(columns), selection, selectionArgs, groupBy, having, orderBy);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mDb.rawQuery(sql, selectionArgs);
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	/** An empty column list means every column, as in SQLCipher. */
	private static String[] noColumns(String[] columns) {
		return columns != null && columns.length == 0 ? null : columns;
	}
}
