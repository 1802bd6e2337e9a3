/*
 * Copies the bundled database out of a zip archive in assets into the app's private databases
 * folder, on a background thread, and reports the outcome to an AsyncTaskCallback. onPreExecute
 * signals the start. doInBackground writes the entry returned by
 * AndroidUtils.getFirstNonNullFileFromZip under DatabaseHelper.DATABASE_NAME. onPostExecute saves
 * the bundled update and sync id markers only when extraction succeeded and the task was not
 * cancelled. The listener may be null, and every call to it is guarded.
 */
package fr.alrorex.activities.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import fr.alrorex.CAApplication;
import fr.alrorex.interfaces.AsyncTaskCallback;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.PreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class InitializationAsyncTask extends AsyncTask<Void, Integer, Boolean> {

	private final static String TAG = InitializationAsyncTask.class.getName();

	private Activity mActivity;
	private AsyncTaskCallback mInitializationListener;
	private String mDatabasePath;



	/*
	 * 	CONSTRUCTOR
	 */

	public InitializationAsyncTask(Activity pActivity, AsyncTaskCallback pInitializationListener) {
		mActivity = pActivity;
		mInitializationListener = pInitializationListener;
		// The trailing slash matters because the file name is appended to this path by plain
		// string concatenation below.
		mDatabasePath = mActivity.getApplicationInfo().dataDir + "/databases/";
	}



	/*
	 * 	ASYNC TASK
	 */

	@Override
	protected void onPreExecute() {
		if (mInitializationListener != null) {
			mInitializationListener.asyncTaskStarted();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Archive opening 
			InputStream lInputStream = mActivity.getAssets().open(CAApplication.ARCHIVE_PATH);
			File outputDir = new File(mDatabasePath);
			if (!outputDir.exists()) {
				// Only the last directory level is created and mkdir's result is ignored, so a
				// failure here surfaces later as a FileNotFoundException from FileOutputStream.
				outputDir.mkdir();
			}

			ZipInputStream zipInputStream = AndroidUtils.getFirstNonNullFileFromZip(lInputStream);

			// A null stream means the archive had no usable entry. Throwing sends it to the
			// generic catch, which returns false.
			if (zipInputStream == null) {
				throw new IOException("Archive is missing the SQLite database file");
			}

			// FileOutputStream truncates an existing file, so any database from an earlier
			// extraction is overwritten.
			AndroidUtils.writeExtractedFileToDisk(zipInputStream, new FileOutputStream(mDatabasePath + DatabaseHelper.DATABASE_NAME));
			Log.d(TAG, "Extracted DB path: " + mDatabasePath + DatabaseHelper.DATABASE_NAME);
			Log.d(TAG, "Extracted DB size: " + new File(mDatabasePath + DatabaseHelper.DATABASE_NAME).length());

			return true;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Missing dumps/climbing_away.zip file in assets or target folder not writable", e);
			return false;
		} catch (Exception e) {
			Log.e(TAG, "Unable to extract dumps/climbing_away.zip to data directory", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (isCancelled()) {
			if (mInitializationListener != null) {
				mInitializationListener.asyncTaskStopped("The initialization screen has been terminated.");
			}
		} else {
			if (result) {
				// The markers are saved only after a successful, uncancelled run. If this run
				// fails, MainActivity's comparison against the bundled constants still differs,
				// and the next launch extracts again.
				PreferencesHelper.saveLastBundledUpdate(mActivity);
				PreferencesHelper.saveLastBundledSyncId(mActivity);
				if (mInitializationListener != null) {
					mInitializationListener.asyncTaskFinished();
				}
			} else {
				if (mInitializationListener != null) {
					mInitializationListener.asyncTaskStopped("An error occurred during database extraction.");
				}
			}
		}
	}
}
