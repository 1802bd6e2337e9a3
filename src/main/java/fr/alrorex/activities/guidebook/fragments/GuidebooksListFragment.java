/*
 * Shows one list of digital guidebooks. The mode is stored in the arguments by newInstance, and
 * the list is loaded through LoadGuidebooksAsyncTask once the activity exists. The task's callback
 * switches between the progress bar, the empty view and the list, sorts the result with the
 * current sort mode, and creates the adapter; sortBy later re-sorts the held list and hands it to
 * that adapter. Clicking a row opens a downloaded guidebook in MINE mode and a preview in every
 * other case. In MINE mode, a long press on a downloaded guidebook asks before deleting its files
 * and clearing its downloaded flag.
 */
package fr.alrorex.activities.guidebook.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import fr.alrorex.R;
import fr.alrorex.activities.guidebook.DigitalGuidebookHelper;
import fr.alrorex.activities.guidebook.GuidebooksStoreFragment;
import fr.alrorex.activities.guidebook.LoadGuidebooksAsyncTask;
import fr.alrorex.interfaces.AsyncTaskCallback;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Sector;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SectorContentProvider;
import fr.alrorex.utils.ConnectionHelper;
import fr.alrorex.utils.PreferencesHelper;

import java.io.File;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class GuidebooksListFragment extends ListFragment {

    private static final String TAG = GuidebooksListFragment.class.getName();
    private static final String MODE = "mode";

    /**
     * MINE hides prices and enables opening and deleting downloaded guidebooks. The mode,
     * whichever it is, is passed as is to the load task.
     */
    public enum GuidebooksListFragmentMode {MINE, PAYING, FREE}

    /**
     * Kept so that a result arriving after sortBy is still sorted the chosen way. It stays DATE
     * until sortBy is called.
     */
    private GuidebooksStoreFragment.GuidebooksShopSortBy sortMode = GuidebooksStoreFragment.GuidebooksShopSortBy.DATE;
    private View mEmptyView;
    private ProgressBar mProgressBar;
    private GuidebooksListFragmentMode mMode;
    /**
     * Null until the first load finishes. It is exactly the list the adapter shows, so click
     * positions index it directly.
     */
    private List<DigitalGuidebook> mCurrentGuidebooks;
    private GuidebooksListAdapter mGuidebooksListAdapter;
    private ListView mListView;
    private LoadGuidebooksAsyncTask mAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Loads SQLCipher's native libraries before any encrypted database access, such as the
        // sector query made in deleteGuidebookFiles.
        SQLiteDatabase.loadLibs(getActivity());

        if (getArguments() != null) {
            // valueOf throws if the stored string is not a mode name; newInstance stores
            // mode.name(). Without arguments, mMode stays null.
            mMode = GuidebooksListFragmentMode.valueOf(getArguments().getString(MODE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // The progress bar and the empty view are kept in fields so the load callback can choose
        // which of them, or the list, is visible.
        final View view = inflater.inflate(R.layout.guidebooks_store_fragment, container, false);
        mProgressBar = view.findViewById(R.id.empty_progress);
        mEmptyView = view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        mListView = getListView();
        // Deletion through a long press is offered only in MINE mode.
        if (mMode == GuidebooksListFragmentMode.MINE) {
            mListView.setOnItemLongClickListener((parent, view, pos, id) -> {
                final DigitalGuidebook digitalGuidebook = mCurrentGuidebooks.get(pos);
                // When the guidebook is not downloaded, the listener returns false, leaving the
                // long press unhandled and showing no dialog.
                if (PreferencesHelper.isDigitalGuidebookDownloaded(getActivity(), digitalGuidebook)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.delete_guidebook_title);
                    builder.setMessage(R.string.delete_guidebook_message);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                        String basePath = null;
                        try {
                            deleteGuidebookFiles(digitalGuidebook);
                        } catch (Exception e) {
                            Log.w(TAG, "Failed to remove folder " + basePath, e);
                        } finally {
                            // Sits in finally so the downloaded flag is cleared even when a file
                            // deletion throws.
                            PreferencesHelper.removeDigitalGuidebookDownloaded(getActivity(), digitalGuidebook);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.create().show();
                    return true;
                }

                return false;
            });
        }

        // Loading starts here because the callback uses mListView, which getListView can only
        // supply once the fragment's view exists.
        mAsyncTask = new LoadGuidebooksAsyncTask(getActivity(), mAsyncTaskCallback);
        mAsyncTask.execute(mMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the rows when the fragment becomes visible again. The adapter is null until the
        // first load completes, hence the check.
        if (mGuidebooksListAdapter != null) {
            mGuidebooksListAdapter.notifyDataSetChanged();
        }
    }

    public static GuidebooksListFragment newInstance(final GuidebooksListFragmentMode mode) {
        Log.i(TAG, "newInstance");
        final GuidebooksListFragment fragment = new GuidebooksListFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(MODE, mode.name());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A non-UNITARY guidebook recurses into its related guidebooks. A UNITARY guidebook deletes
     * named files from its own folder. The result of File.delete is ignored, so a missing file is
     * skipped without error.
     */
    private void deleteGuidebookFiles(DigitalGuidebook digitalGuidebook) throws Exception {
        if (digitalGuidebook.getType() != DigitalGuidebook.Type.UNITARY) {
            List<DigitalGuidebook> guidebooks = digitalGuidebook.getRelatedGuidebooks(getActivity());
            for (DigitalGuidebook relatedDigitalGuidebook : guidebooks) {
                deleteGuidebookFiles(relatedDigitalGuidebook);
            }
        } else {
            File parent = new File(ConnectionHelper.getDigitalGuidebookPath(getActivity(), digitalGuidebook));
            // The file names are built from the guidebook id; for example, id 12 gives 12.jpg,
            // access_12.jpg, caption_12_en.png and caption_12_fr.png.
            File file = new File(parent, String.format("%d.jpg", digitalGuidebook.getId()));
            file.delete();
            file = new File(parent, String.format("access_%d.jpg", digitalGuidebook.getId()));
            file.delete();
            file = new File(parent, String.format("caption_%d_en.png", digitalGuidebook.getId()));
            file.delete();

            file = new File(parent, String.format("caption_%d_fr.png", digitalGuidebook.getId()));
            file.delete();

            // The guidebook's sectors are read from the database to name its per-sector files; for
            // example, guidebook 12 with sector 3 gives 12_3.dat, 12_3.ocx and secteur_3.jpg.
            Collection<Sector> sectors = SectorContentProvider.getInstance(DatabaseHelper.getInstance(getActivity())).fetchSectorsAndRoutesByDigitalGuidebook(digitalGuidebook).keySet();
            for (Sector sector : sectors) {
                file = new File(parent, String.format("%d_%d.dat", digitalGuidebook.getId(), sector.getId()));
                file.delete();

                file = new File(parent, String.format("%d_%d.ocx", digitalGuidebook.getId(), sector.getId()));
                file.delete();

                file = new File(parent, String.format("secteur_%d.jpg", sector.getId()));
                file.delete();
            }
        }
    }

    /**
     * The sort mode is stored even before any data arrives, so the pending load applies it. Once
     * data is loaded, the list is re-sorted and handed to the adapter.
     */
    public void sortBy(GuidebooksStoreFragment.GuidebooksShopSortBy mode) {
        this.sortMode = mode;
        if (mCurrentGuidebooks == null) {
            return;
        }

        switch (sortMode) {
            case DATE:
                mCurrentGuidebooks = DigitalGuidebook.sortByDateDesc(mCurrentGuidebooks);
                break;
            case NAME:
                mCurrentGuidebooks = DigitalGuidebook.sortByName(mCurrentGuidebooks);
                break;
            case AUTHOR:
                mCurrentGuidebooks = DigitalGuidebook.sortByAuthor(mCurrentGuidebooks);
                break;
            case REGION:
                mCurrentGuidebooks = DigitalGuidebook.sortByRegion(mCurrentGuidebooks);
                break;
            default:
                mCurrentGuidebooks = DigitalGuidebook.sortByDateDesc(mCurrentGuidebooks);
                break;
        }

        // mCurrentGuidebooks is set only in the load callback, right before the adapter is created
        // there, so the adapter exists by the time this line runs.
        mGuidebooksListAdapter.refreshListAdapter(mCurrentGuidebooks);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final DigitalGuidebook guidebook = mCurrentGuidebooks.get(position);
        final DigitalGuidebookHelper helper = new DigitalGuidebookHelper(getActivity());
        // Only a downloaded guidebook in MINE mode opens fully. Every other case opens the
        // preview, including MINE rows that are not yet downloaded.
        if (mMode == GuidebooksListFragmentMode.MINE && PreferencesHelper.isDigitalGuidebookDownloaded(getActivity(), guidebook)) {
            helper.openDigitalGuidebook(guidebook);
        } else {
            helper.openDigitalGuidebookPreview(guidebook);
        }
    }

    /**
     * Passed to the load task. Its methods decide which one of the list, the progress bar and the
     * empty view is shown.
     */
    private AsyncTaskCallback mAsyncTaskCallback = new AsyncTaskCallback() {
        @Override
        public void asyncTaskStarted() {
            mListView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        @Override
        public void asyncTaskStopped(String reason) {
            // A stopped load shows the empty view, just as an empty result does.
            mListView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void asyncTaskProgress(int progress) {

        }

        @Override
        public void asyncTaskProgress(int progress, String message) {

        }

        @Override
        public void asyncTaskFinished() {

        }

        @Override
        public void asyncTaskFinished(Object result) {
            // The result can arrive after the fragment has been detached. With no activity, the
            // adapter and the views are left untouched.
            if (getActivity() == null) {
                return;
            }

            // The task's result is taken as a list of guidebooks. The switch mirrors sortBy, so
            // the first display honours a sort chosen while loading was still running.
            List<DigitalGuidebook> guidebooks = (List<DigitalGuidebook>) result;
            switch (sortMode) {
                case DATE:
                    mCurrentGuidebooks = DigitalGuidebook.sortByDateDesc(guidebooks);
                    break;
                case NAME:
                    mCurrentGuidebooks = DigitalGuidebook.sortByName(guidebooks);
                    break;
                case AUTHOR:
                    mCurrentGuidebooks = DigitalGuidebook.sortByAuthor(guidebooks);
                    break;
                case REGION:
                    mCurrentGuidebooks = DigitalGuidebook.sortByRegion(guidebooks);
                    break;
                default:
                    mCurrentGuidebooks = DigitalGuidebook.sortByDateDesc(guidebooks);
                    break;
            }

            // Prices are shown in every mode except MINE.
            mGuidebooksListAdapter = new GuidebooksListAdapter(getActivity(), mCurrentGuidebooks, mMode == GuidebooksListFragmentMode.MINE ? false : true);
            setListAdapter(mGuidebooksListAdapter);
            // An empty result shows the empty view in place of the list.
            if (mCurrentGuidebooks.isEmpty()) {
                mListView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
            }
        }
    };
}
