/*
 * Receives plain integer progress updates; AsyncTaskCallback extends it with further events.
 */
package fr.alrorex.interfaces;

public interface AsyncTaskProgressCallback {
	void asyncTaskProgress(int progress);
}
