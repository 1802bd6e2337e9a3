/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper: delegates to
 * android.database.sqlite.SQLiteOpenHelper. The password is taken and not used (plain SQLite files).
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
	private final android.database.sqlite.SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;

	/**
	 * The factory argument is dropped: the Android helper always gets null, so it makes its
	 * default cursors.
	 */
	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}
		};
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return wrap(mHelper.getWritableDatabase());
	}

	public synchronized void close() {
		mHelper.close();
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = new SQLiteDatabase(db);
		}
		return mDatabase;
	}
}
