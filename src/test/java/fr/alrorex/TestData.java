package fr.alrorex;

import fr.alrorex.providers.DatabaseHelper;

import java.lang.reflect.Field;

/**
 * Test support: the app keeps its database helper as a process-wide singleton, which must not
 * outlive one test's application.
 */
public class TestData {
	public static void resetDatabase() throws Exception {
		Field instance = DatabaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clears the static field, so the next getInstance builds a helper on the current test's
		// application. The field name must match DatabaseHelper.
		instance.set(null, null);
	}
}
