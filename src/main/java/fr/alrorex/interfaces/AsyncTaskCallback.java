/*
 * Callbacks for a background task's start, text progress, stop with a message, and finish with or
 * without data.
 */
package fr.alrorex.interfaces;

public interface AsyncTaskCallback extends AsyncTaskProgressCallback {
	void asyncTaskStarted();

	void asyncTaskProgress(int progress, String line);

	void asyncTaskStopped(String line);

	void asyncTaskFinished();

	void asyncTaskFinished(Object taskDatas);
}
