/*
 * Draws a sector's background picture with a decrypted SVG overlay of route vectors, and links it
 * to a list of routes by horizontal scrolling. The guidebook, sector and routes come from the
 * arguments in onCreate. onCreateView then loads the bitmap, builds the SVG and hands both to a
 * GuidebookView. Each route is found in the SVG by the key "V" plus its number. That element is
 * used to dim routes not in the visible list, to center a route on request, to report a route when
 * scrolling ends, and to shake a focused route with a short rotation.
 */
package fr.alrorex.activities.guidebook.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.CycleInterpolator;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.larvalabs.svgandroid.dom.DOMElement;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import fr.alrorex.R;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Route;
import fr.alrorex.model.Sector;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.ConnectionHelper;
import fr.alrorex.widgets.scroll.GuidebookView;
import fr.alrorex.widgets.scroll.ScrollViewAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import uk.co.senab.photoview.PhotoView;

public class SectorPictureFragment extends Fragment {
    private static final String TAG = SectorPictureFragment.class.getCanonicalName();

    private static final float SHAKE_END_ANGLE_RADIANS = 0.03f;
    /**
     * This is 0.03 radians expressed in degrees, about 1.72.
     */
    private static final float SHAKE_END_ANGLE_DEGREES = 1.7188734f;
    private static final float SHAKE_START_ANGLE_DEGREES = 0f;
    /**
     * With a CycleInterpolator the angle swings as a sine between about -1.72 and +1.72 degrees,
     * eight full cycles over the 3.5 second duration.
     */
    private static final float SHAKE_CYCLE = 8f;
    private static final long SHAKE_DURATION = 3500l;
    private static final float OPACITY_FULL = 1f;
    /**
     * Routes outside the visible list are drawn at 35% opacity; see getAlpha.
     */
    private static final float OPACITY_HIDDEN = 0.35f;
    private static final int OPACITY_SCALE = 255;

    private boolean mZoomable = true;
    private SVG mSVG;
    private Route mFocusedRoute;
    private GuidebookView mGuidebookView;
    private DigitalGuidebook mCurrentGuidebook;
    private Sector mCurrentSector;
    private List<Route> mCurrentRoutes;
    /**
     * May be set before the SVG is loaded; onCreateView reapplies it once mSVG exists.
     */
    private List<Route> mVisibleRoutes;
    private GestureDetector.OnDoubleTapListener mOnDoubleTapListener;
    private ValueAnimator mShakeAnimator;
    private OnGuidebookDidScrollListener mOnGuidebookDidScrollListener;

    private ScrollViewAttacher.OnScrollDidEndListener mOnScrollDidEndListener = new ScrollViewAttacher.OnScrollDidEndListener() {
        @Override
        public void onScrollDidEnd(int scrollY) {
            if (mGuidebookView.getSvg() != null && mVisibleRoutes != null) {
                for (Route route : mVisibleRoutes) {
                    DOMElement element = (DOMElement) mGuidebookView.getSvg().getMapper().get("V" + route.getNumber());

                    if (element != null) {
                        RectF rectF = element.getDisplayBounds();

                        // Routes are checked in visible-list order, and the first whose left edge
                        // lies right of the view's middle is reported; e.g. width 601 gives a
                        // middle of 300 by integer division.
                        if (rectF.left > mGuidebookView.getWidth() / 2) {
                            if (mOnGuidebookDidScrollListener != null) {
                                mOnGuidebookDidScrollListener.didScrollTo(route);
                            }

                            // Stops at the first match so at most one route is reported per scroll
                            // end.
                            return;
                        }
                    }
                }
            }
        }
    };

    private OnGuidebookShouldScrollListener mOnGuidebookShouldScrollListener = new OnGuidebookShouldScrollListener() {
        @Override
        public void shouldScrollTo(Route route) {
            Log.i(TAG, "Should scroll to: " + route.getName());
            scrollTo(route);
        }
    };

    public SectorPictureFragment() {
        super();
    }

    public static SectorPictureFragment newInstance(DigitalGuidebook currentGuidebook, Sector currentSector, List<Route> currentRoutes) {
        Log.i(TAG, "newInstance");

        SectorPictureFragment fragment = new SectorPictureFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("currentGuidebook", currentGuidebook);
        bundle.putSerializable("currentSector", currentSector);
        // Copied into an ArrayList, which is Serializable, because the given List type may not be.
        bundle.putSerializable("currentRoutes", new ArrayList<>(currentRoutes));

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        this.mCurrentGuidebook = (DigitalGuidebook) getArguments().getSerializable("currentGuidebook");
        this.mCurrentSector = (Sector) getArguments().getSerializable("currentSector");
        this.mCurrentRoutes = (List<Route>) getArguments().getSerializable("currentRoutes");

        // One animator is made per fragment and reused by shake for every route.
        mShakeAnimator = ObjectAnimator.ofFloat(new float[]{SHAKE_START_ANGLE_DEGREES, SHAKE_END_ANGLE_DEGREES});
        mShakeAnimator.setDuration(SHAKE_DURATION);
        mShakeAnimator.setInterpolator(new CycleInterpolator(SHAKE_CYCLE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        mGuidebookView = (GuidebookView) inflater.inflate(R.layout.sector_picture_fragment, container, false);
        mGuidebookView.setCustomScaleType(PhotoView.CustomScaleType.MATCH_HEIGHT_CENTER_OPTION);
        mGuidebookView.setZoomable(mZoomable);

        if (mOnDoubleTapListener != null) {
            mGuidebookView.setOnDoubleTapListener(mOnDoubleTapListener);
        }

        mGuidebookView.setOnScrollDidEndListener(mOnScrollDidEndListener);

        Bitmap bitmap = null;
        try {
            // The vectors are only read when a background bitmap was obtained; without it mSVG
            // stays null and no overlay is drawn.
            bitmap = ConnectionHelper.getDigitalGuidebookSectorBackground(getActivity(), mCurrentGuidebook, mCurrentSector);

            if (bitmap != null) {
                String vectorsPath = ConnectionHelper.getDigitalGuidebookSectorVectorsPath(getActivity(), mCurrentGuidebook, mCurrentSector);
                byte[] bytesSVG = FileUtils.readFileToByteArray(new File(vectorsPath));
                // The file is decrypted with the guidebook's key; a null result skips parsing and
                // leaves mSVG null.
                bytesSVG = AndroidUtils.decrypt(bytesSVG, ConnectionHelper.getDecryptKey(mCurrentGuidebook));

                if (bytesSVG != null) {
                    // new String without a charset decodes with the platform default charset.
                    String svgString = new String(bytesSVG);
                    mSVG = SVGParser.getSVGFromString(getActivity(), bitmap, svgString);
                }
            }

            // Reapplies the visibility chosen before the SVG existed, and does so before setSVG so
            // the first draw already shows the dimming.
            if (mVisibleRoutes != null) {
                setVisibleRoutes(mVisibleRoutes);
            }

            mGuidebookView.setSVG(mSVG);
        } catch (Exception e) {
            Log.w(TAG, "An error occurred while loading the picture.", e);
            Toast.makeText(getActivity(), getString(R.string.error_loading_picture), Toast.LENGTH_LONG).show();
        }

        // Set after the try so a bitmap fetched before a later failure is still shown.
        if (bitmap != null) {
            mGuidebookView.setImageBitmap(bitmap);
        }

        if (mFocusedRoute != null) {
            scrollToFocusedRoute();
        }

        return mGuidebookView;
    }

    private void scrollToFocusedRoute() {
        // In order to scroll the view on loading we need to postpone the scroll to the
        // first "OnPreDraw".
        mGuidebookView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mGuidebookView.getViewTreeObserver().removeOnPreDrawListener(this);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // shakeDatThing both centers and shakes the route; clearing the field
                        // stops a later view creation from repeating it.
                        shakeDatThing(mFocusedRoute);
                        mFocusedRoute = null;
                    }
                };

                // Executes runnable after the first "OnPreDraw",
                // which is after the bounding box is measured out.
                mGuidebookView.postDelayed(runnable, 100);

                return true;
            }
        });
    }

    /**
     * Centers the route first so the shake happens where the user can see it.
     */
    public void shakeDatThing(Route route) {
        scrollTo(route);
        shake(route);
    }

    private void shake(Route route) {
        if (mGuidebookView != null && mGuidebookView.getSvg() != null && route != null) {
            DOMElement element = (DOMElement) mGuidebookView.getSvg().getMapper().get("V" + route.getNumber());

            if (element != null) {
                // The cancel comes before the listeners are removed, so any callbacks it triggers
                // go to the listeners of the element shaken before.
                if (mShakeAnimator.isStarted()) {
                    mShakeAnimator.cancel();
                }

                // The rotation is about the middle of the route's bounds.
                RectF bounds = element.getBounds();
                // The pivot is the center of the element's bounds; e.g. left 100, right 300, top
                // 50, bottom 250 give (200, 150).
                final float pivotX = bounds.left + (bounds.right - bounds.left) / 2;
                final float pivotY = bounds.top + (bounds.bottom - bounds.top) / 2;

                // The previous shake's listeners point at another element, so they are dropped
                // before new ones are attached.
                mShakeAnimator.removeAllUpdateListeners();
                mShakeAnimator.removeAllListeners();

                final DOMElement el = element;

                mShakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        // setRotate replaces the whole matrix, so the shared mRotateMatrix holds
                        // only the current frame's rotation.
                        mRotateMatrix.setRotate(value, pivotX, pivotY);

                        el.setAnimateMatrix(mRotateMatrix);

                        mGuidebookView.invalidate();
                    }
                });

                mShakeAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        el.setShadow(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // At the end the shadow and rotation are removed so the element draws
                        // normally again.
                        el.setShadow(false);
                        el.setAnimateMatrix(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                mShakeAnimator.start();
            }
        }
    }

    /**
     * Reused on every animation frame.
     */
    Matrix mRotateMatrix = new Matrix();

    private void scrollTo(Route route) {
        if (mGuidebookView != null && mGuidebookView.getSvg() != null && route != null) {
            DOMElement element = (DOMElement) mGuidebookView.getSvg().getMapper().get("V" + route.getNumber());

            if (element != null) {
                RectF boundingBox = element.getDisplayBounds();
                // Moves the route's center to the view's middle; e.g. display bounds 800 to 1000,
                // width 600 and scrollX 100 give 900 - (300 + 100) = 500 pixels to scroll right.
                int left = Math.round(boundingBox.left + (boundingBox.right - boundingBox.left) / 2);
                left -= mGuidebookView.getWidth() / 2 + mGuidebookView.getScrollX();
                mGuidebookView.smoothScrollBy(left, 0);
            }
        }
    }

    private int getAlpha(float opacity) {
        // Maps an opacity of 0 to 1 onto 0 to 255; e.g. 0.35 gives round(89.25) = 89.
        return Math.round(OPACITY_SCALE * opacity);
    }

    public void setVisibleRoutes(List<Route> routes) {
        mVisibleRoutes = routes;

        if (mSVG != null) {
            DOMElement element;
            // Walks all current routes, not only the visible ones, so every element is set to
            // either full or dimmed opacity; contains compares routes with equals.
            for (Route route : mCurrentRoutes) {
                element = (DOMElement) mSVG.getMapper().get("V" + route.getNumber());

                if (element != null) {
                    if (mVisibleRoutes.contains(route)) {
                        element.setAlpha(getAlpha(OPACITY_FULL));
                        element.setAlpha(getAlpha(OPACITY_FULL));
                    } else {
                        element.setAlpha(getAlpha(OPACITY_HIDDEN));
                        element.setAlpha(getAlpha(OPACITY_HIDDEN));
                    }
                }
            }
        }

        // Before onCreateView the routes are only stored and there is no view to redraw.
        if (mGuidebookView != null) {
            mGuidebookView.invalidate();
        }
    }

    public void setOnGuidebookDidScrollListener(OnGuidebookDidScrollListener listener) {
        this.mOnGuidebookDidScrollListener = listener;
    }

    public OnGuidebookShouldScrollListener getOnGuidebookShouldScrollListener() {
        return mOnGuidebookShouldScrollListener;
    }

    /**
     * Stored for onCreateView and also applied at once when the view already exists.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        this.mOnDoubleTapListener = onDoubleTapListener;

        if (mGuidebookView != null) {
            mGuidebookView.setOnDoubleTapListener(onDoubleTapListener);
        }
    }

    /**
     * Stored for onCreateView and also applied at once when the view already exists.
     */
    public void setZoomable(boolean zoomable) {
        this.mZoomable = zoomable;

        if (mGuidebookView != null) {
            mGuidebookView.setZoomable(zoomable);
        }
    }

    /**
     * Only read when the view is created, and cleared once its shake has run.
     */
    public void setFocusedRoute(Route route) {
        this.mFocusedRoute = route;
    }
}
