/*
 * Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils: delegates to android.database.DatabaseUtils.
 */
package net.sqlcipher;

public class DatabaseUtils {
	public static String sqlEscapeString(String value) {
		return android.database.DatabaseUtils.sqlEscapeString(value);
	}
}
