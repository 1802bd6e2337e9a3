/*
 * Shows a small progress dialog while one digital guidebook is downloaded. onCreate reads the
 * guidebook from the launching intent and starts a DigitalGuidebookDownloadAsyncTask only when
 * external storage is writable; otherwise it shows a toast and closes. The task reports back
 * through mSynchronizationListener, which updates the bar and text and closes the activity,
 * setting RESULT_OK only when the download finished. onDestroy cancels a task that is still
 * running.
 */
package fr.alrorex.activities.guidebook;

import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fr.alrorex.R;
import fr.alrorex.enums.StorageStateEnum;
import fr.alrorex.interfaces.AsyncTaskCallback;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.utils.AndroidUtils;

public class DigitalGuidebookDownloadDialogActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the caller must put the DigitalGuidebook to download.
     */
    public static final String CURRENT_GUIDEBOOK_EXTRA = "currentGuidebook";

    private DigitalGuidebook mCurrentGuidebook;

    private TextView mDownloadingTextView;
    private ProgressBar mProgressBar;

    private DigitalGuidebookDownloadAsyncTask mDigitalGuidebookDownloadAsyncTask;

    private static final String TAG = DigitalGuidebookDownloadDialogActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, as Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.sync_dialog);

        // Read as a Serializable and cast; if the extra is missing this is null and is passed on
        // to the task as is.
        this.mCurrentGuidebook = (DigitalGuidebook) getIntent().getSerializableExtra(CURRENT_GUIDEBOOK_EXTRA);

        this.mProgressBar = findViewById(R.id.sync_dialog_progress);
        this.mDownloadingTextView = findViewById(R.id.sync_dialog_text);
        this.mDownloadingTextView.setText(getString(R.string.digital_guidebook_searching_updates));

        // The storage state is checked once here and passed to the task, whose download and
        // extraction steps only write when it is WRITABLE. READABLE and every other state close
        // the activity without creating a task.
        StorageStateEnum state = AndroidUtils.getExternalStorageState();
        switch (state) {
            case WRITABLE:
                this.mDigitalGuidebookDownloadAsyncTask = new DigitalGuidebookDownloadAsyncTask(this, this.mSynchronizationListener, this.mCurrentGuidebook);
                // Store storage state so that synchronization can behave accordingly
                this.mDigitalGuidebookDownloadAsyncTask.setStorageState(state);
                this.mDigitalGuidebookDownloadAsyncTask.execute();
                break;
            case READABLE:
                Toast.makeText(this, R.string.external_read_only, Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                Toast.makeText(this, getString(R.string.external_unknown), Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        this.mSynchronizationListener = null;
        if (this.mDigitalGuidebookDownloadAsyncTask != null) {
            // Cancels a task that may still be running so it does not keep working for a destroyed
            // dialog; the field is null when storage was not writable.
            this.mDigitalGuidebookDownloadAsyncTask.cancel(true);
        }
        this.mDigitalGuidebookDownloadAsyncTask = null;

        super.onDestroy();
    }

    /**************************
     * Progression callback
     *************************/
    private AsyncTaskCallback mSynchronizationListener = new AsyncTaskCallback() {

        @Override
        public void asyncTaskStopped(String message) {
            // Any stop, failure or cancellation closes the dialog without setting a result, so the
            // caller sees the default RESULT_CANCELED.
            finish();
        }

        @Override
        public void asyncTaskStarted() {
        }

        @Override
        public void asyncTaskProgress(int progress) {
            DigitalGuidebookDownloadDialogActivity.this.mProgressBar.setProgress(progress);
        }

        @Override
        public void asyncTaskProgress(int progress, String message) {
            // Receives -1 during indeterminate phases, along with the phase message built by the
            // task.
            DigitalGuidebookDownloadDialogActivity.this.mProgressBar.setProgress(progress);
            DigitalGuidebookDownloadDialogActivity.this.mDownloadingTextView.setText(message);
        }

        @Override
        public void asyncTaskFinished() {
            // RESULT_OK tells the caller that both the metadata and the files were stored.
            setResult(RESULT_OK);

            finish();
        }

        @Override
        public void asyncTaskFinished(Object result) {
        }
    };
}
