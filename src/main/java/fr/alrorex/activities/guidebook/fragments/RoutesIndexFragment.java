/*
 * Shows a list of routes and keeps it in step with a companion guidebook view. Routes and the
 * adapter mode can be set before or after the view exists: they are held in fields and copied into
 * a new RouteIndexAdapter each time onCreateView runs. When a scroll ends, the route in the middle
 * of the visible rows is reported through OnGuidebookDidScrollListener. The listener returned by
 * getOnGuidebookShouldScrollListener lets the other side move this list. A focused route set
 * before the view is built is scrolled to once, after the first layout pass.
 */
package fr.alrorex.activities.guidebook.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.ListFragment;

import fr.alrorex.R;
import fr.alrorex.activities.guidebook.RouteDetailsDialogFragment;
import fr.alrorex.model.Route;
import fr.alrorex.widgets.scroll.ListView;
import fr.alrorex.widgets.scroll.ScrollViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class RoutesIndexFragment extends ListFragment {
    private static final String TAG = RoutesIndexFragment.class.getCanonicalName();

    private OnRouteTapListener mOnRouteTapListener;
    /**
     * Starts empty so onCreateView and the scroll listener can read it before setRoutes is called;
     * setRoutes then replaces the reference.
     */
    private List<Route> mCurrentRoutes = new ArrayList<>();
    private RouteIndexAdapter adapter;
    private RouteIndexAdapter.Mode mode = RouteIndexAdapter.Mode.GRADE;
    private ListView mListView;
    private OnGuidebookDidScrollListener mOnGuidebookDidScrollListener;
    private Route mFocusedRoute;

    private ScrollViewAttacher.OnScrollDidEndListener mOnScrollDidEndListener = new ScrollViewAttacher.OnScrollDidEndListener() {
        @Override
        public void onScrollDidEnd(int scrollY) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            int lastVisiblePosition = mListView.getLastVisiblePosition();
            // Picks the row halfway through the visible range using integer division; e.g. first 4
            // and last 9 give 4 + 5 / 2 = 6.
            int position = firstVisiblePosition + (lastVisiblePosition - firstVisiblePosition) / 2;

            // The size check keeps get from reading past the end of mCurrentRoutes when the middle
            // row has no matching route.
            if (mOnGuidebookDidScrollListener != null && mCurrentRoutes != null && mCurrentRoutes.size() > position) {
                mOnGuidebookDidScrollListener.didScrollTo(mCurrentRoutes.get(position));
            }
        }
    };

    private OnGuidebookShouldScrollListener mOnGuidebookShouldScrollListener = new OnGuidebookShouldScrollListener() {
        @Override
        public void shouldScrollTo(Route route) {
            Log.i(TAG, "Should scroll to: " + route.getName());

            // The target row comes from indexOf, so the route must equal an entry of
            // mCurrentRoutes.
            mListView.smoothScrollToPosition(mCurrentRoutes.indexOf(route));
        }
    };

    public RoutesIndexFragment() {
        super();
    }

    public static RoutesIndexFragment newInstance() {
        Log.i(TAG, "newInstance");
        RoutesIndexFragment fragment = new RoutesIndexFragment();

        Bundle bundle = new Bundle();
        // The bundle stays empty; routes, mode and listeners all arrive through the setters.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        // A new adapter is built on each view creation and filled from the stored routes and mode,
        // so values set while no view existed still take effect.
        adapter = new RouteIndexAdapter(getActivity());
        adapter.setInfoButtonListener(new RouteIndexAdapter.OnInfoButtonClickListener() {
            @Override
            public void onInfoButtonClicked(Route route) {
                RouteDetailsDialogFragment.newInstance(route).show(RoutesIndexFragment.this.getFragmentManager(), null);
            }
        });

        adapter.addAll(mCurrentRoutes);
        adapter.setMode(mode);

        setListAdapter(adapter);

        mListView = (ListView) inflater.inflate(R.layout.routes_index_fragment, container, false);
        mListView.setOnScrollDidEndListener(mOnScrollDidEndListener);

        // A focus set before the view exists is applied once the list has been measured.
        if (mFocusedRoute != null) {
            scrollToFocusedRoute();
        }

        return mListView;
    }

    private void scrollToFocusedRoute() {
        // In order to scroll the view on loading we need to postpone the scroll to the
        // first "OnPreDraw".
        mListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first means the scroll is scheduled for the first draw
                // only; returning true lets that draw go ahead.
                mListView.getViewTreeObserver().removeOnPreDrawListener(this);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        int index = -1;
                        for (int i = 0; i < mCurrentRoutes.size(); i++) {
                            // Matches by id rather than by object, so a different Route instance
                            // with the same id still finds its row.
                            if (mCurrentRoutes.get(i).getId() == mFocusedRoute.getId()) {
                                index = i;
                                break;
                            }
                        }

                        if (index > -1) {
                            mListView.smoothScrollToPosition(index);
                        }

                        // Cleared so a later recreation of the view does not scroll again.
                        mFocusedRoute = null;
                    }
                };

                // Executes runnable after the first "OnPreDraw",
                // which is after the bounding box is measured out.
                mListView.postDelayed(runnable, 100);

                return true;
            }
        });
    }

    public void setOnRouteTapListener(OnRouteTapListener onRouteTapListener) {
        this.mOnRouteTapListener = onRouteTapListener;
    }

    @Override
    public void onListItemClick(android.widget.ListView l, View v, int position, long id) {
        if (this.mOnRouteTapListener != null) {
            // Reads the route from the adapter, which holds what the tapped row shows.
            Route route = (Route) getListAdapter().getItem(position);
            this.mOnRouteTapListener.onRouteTap(route);
        }
    }

    /**
     * Before onCreateView the adapter is null, so only the field changes and the routes are added
     * when the adapter is built.
     */
    public void setRoutes(List<Route> routes) {
        this.mCurrentRoutes = routes;
        if (this.adapter != null) {
            this.adapter.clear();
            this.adapter.addAll(routes);
        }
    }

    /**
     * Same pattern as setRoutes: stored now, applied to the adapter when there is one.
     */
    public void setAdapterMode(RouteIndexAdapter.Mode mode) {
        this.mode = mode;

        if (this.adapter != null) {
            this.adapter.setMode(mode);
        }
    }

    public void setOnGuidebookDidScrollListener(OnGuidebookDidScrollListener listener) {
        this.mOnGuidebookDidScrollListener = listener;
    }

    public OnGuidebookShouldScrollListener getOnGuidebookShouldScrollListener() {
        return mOnGuidebookShouldScrollListener;
    }

    /**
     * Only read in onCreateView, so it must be set before the view is created to have any effect.
     */
    public void setFocusedRoute(Route route) {
        this.mFocusedRoute = route;
    }
}
