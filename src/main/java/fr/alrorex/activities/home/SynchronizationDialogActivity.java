package fr.alrorex.activities.home;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fr.alrorex.R;
import fr.alrorex.interfaces.AsyncTaskCallback;

/**
 * Foreground synchronization screen, started by MainActivity after a fresh database extraction:
 * runs the SynchronizationAsyncTask, shows its progress texts and finishes with RESULT_OK on success.
 */
public class SynchronizationDialogActivity extends AppCompatActivity {

    private static final String TAG = SynchronizationDialogActivity.class.getSimpleName();

    private TextView mSyncTextView;
    private ProgressBar mProgressBar;

    private SynchronizationAsyncTask mSynchronizationAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync_dialog);

        this.mProgressBar = findViewById(R.id.sync_dialog_progress);
        this.mSyncTextView = findViewById(R.id.sync_dialog_text);

        // The task reports through the listener field, which onDestroy nulls.
        this.mSynchronizationAsyncTask = new SynchronizationAsyncTask(this, this.mSynchronizationListener);
        // Runs on every creation, so a recreated screen starts a new synchronization.
        this.mSynchronizationAsyncTask.execute();
    }

    /**
     * The listener is dropped before cancelling, so a late result does not call back into a
     * destroyed screen.
     */
    @Override
    public void onDestroy() {
        this.mSynchronizationListener = null;
        if (this.mSynchronizationAsyncTask != null) {
            this.mSynchronizationAsyncTask.cancel(true);
        }
        this.mSynchronizationAsyncTask = null;

        super.onDestroy();
    }

    /**************************
     * Progression callback
     *************************/
    private AsyncTaskCallback mSynchronizationListener = new AsyncTaskCallback() {

        // The failure message is shown, and finishing without setResult leaves RESULT_CANCELED.
        @Override
        public void asyncTaskStopped(String message) {
            Toast.makeText(SynchronizationDialogActivity.this, message, Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void asyncTaskStarted() {
        }

        @Override
        public void asyncTaskProgress(int progress) {
            // Leaves the indeterminate state and the text as the last two-argument call set them.
            SynchronizationDialogActivity.this.mProgressBar.setProgress(progress);
        }

        // A progress of -1 means the size of the step is not known yet.
        @Override
        public void asyncTaskProgress(int progress, String message) {
            // Must precede setProgress, since an indeterminate bar ignores the value.
            SynchronizationDialogActivity.this.mProgressBar.setIndeterminate(progress < 0);
            SynchronizationDialogActivity.this.mProgressBar.setProgress(progress);
            SynchronizationDialogActivity.this.mSyncTextView.setText(message);
        }

        @Override
        public void asyncTaskFinished() {
            // Set before finish() so MainActivity receives RESULT_OK.
            setResult(RESULT_OK);

            finish();
        }

        @Override
        public void asyncTaskFinished(Object result) {
        }
    };
}
