/*
 * Shows a site's photos as a thumbnail grid and lets the user add new photos from the camera or
 * from a picker. Once the activity exists, the fragment checks external storage and starts a
 * GalleryAsyncDownloader with the site id only when storage is writable. The downloader is given
 * this fragment, and onGalleryDownloaded takes the resulting JSON array to build the grid adapter
 * or show the empty view. The camera and gallery buttons launch implicit intents, and
 * onActivityResult turns what comes back into URI strings for PictureUploadActivity. The camera
 * path relies on getCameraFile returning the same file both when the capture starts and when its
 * result arrives.
 */
package fr.alrorex.activities.site.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fr.alrorex.R;
import fr.alrorex.activities.site.PictureUploadActivity;
import fr.alrorex.activities.site.SiteDetailsActivity;
import fr.alrorex.activities.slideshow.SlideshowActivity;
import fr.alrorex.enums.StorageStateEnum;
import fr.alrorex.model.Site;
import fr.alrorex.model.WorkflowModel;
import fr.alrorex.utils.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

import org.json.JSONArray;

/* GALLERY PAGE FRAGMENT */
public class SiteGalleryFragment extends Fragment {

	private static final String TAG = SiteGalleryFragment.class.getName();

	//view references
	@BindView(R.id.floating_actions_menu) FloatingActionsMenu floatingMenu;

	private GridView mGridview;
	private RelativeLayout mLoadingLayout, mNoPicturesView;
	/**
	 * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
	 * throws ClassCastException there.
	 */
	private SiteDetailsActivity mActivity;

	/**
	 * Kept so onDestroy can cancel a download still running; stays null when storage is not
	 * writable.
	 */
	private GalleryAsyncDownloader mGalleryAsyncDownloader;
	/**
	 * Read from the arguments in onCreate; the argument is stored as a WorkflowModel but cast to
	 * Site, so callers must pass a Site.
	 */
	private Site mCurrentSite;

	//implicit intents codes
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * Request codes let onActivityResult tell the camera result from the picker result.
	 */
	private static final int REQUEST_PICK_PHOTO = 2;

	/**
	 * Stores the site under the "currentSite" key that onCreate reads back.
	 */
	public static SiteGalleryFragment newInstance(WorkflowModel currentSite) {
		SiteGalleryFragment sgf = new SiteGalleryFragment();
		Bundle data = new Bundle();
		data.putSerializable("currentSite", currentSite);
		sgf.setArguments(data);
		return sgf;
	}
	/**
	 * The framework recreates fragments through this no-argument constructor, which is why the
	 * site travels in the arguments bundle.
	 */
	public SiteGalleryFragment() {	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (SiteDetailsActivity)getActivity();
		mCurrentSite = (Site) getArguments().getSerializable("currentSite");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.site_gallery_page, container, false);
		ButterKnife.bind(this, v);
		// Only floatingMenu comes from ButterKnife; these three views are looked up by hand.
		mGridview = v.findViewById(R.id.gridview);
		mLoadingLayout = v.findViewById(R.id.empty);
		mNoPicturesView = v.findViewById(R.id.no_pictures);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		StorageStateEnum state = AndroidUtils.getExternalStorageState();
		// READABLE means read-only storage: a toast is shown and no download starts, as in the
		// default case.
		switch(state){
			case READABLE:
				Toast.makeText(mActivity, R.string.external_read_only, Toast.LENGTH_SHORT).show();
				break;
			case WRITABLE:
				mGalleryAsyncDownloader = new GalleryAsyncDownloader(this);
				mGalleryAsyncDownloader.setStorageState(state);
				mGalleryAsyncDownloader.execute(mCurrentSite.getId());
				break;
			default:
				Toast.makeText(mActivity, getString(R.string.external_unknown), Toast.LENGTH_LONG).show();
				break;
		}
	}

	/**
	 * Need to wait for the gallery to be downloaded to create en Adapter
	 */
	public void onGalleryDownloaded(final JSONArray result){
		// A null or empty result shows the no-pictures view; the loading layout is hidden
		// afterwards in both branches.
		if(result == null || result.length() < 1){
			mNoPicturesView.setVisibility(View.VISIBLE);
		}else{
			mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Taps are ignored while the activity's showcase is running; otherwise the
					// tapped position and the whole JSON array, as a string, go to the slideshow.
					if (!mActivity.isShowcaseOnAir) {
						Intent i = new Intent(mActivity, SlideshowActivity.class);
						i.putExtra("selection", position);
						i.putExtra("siteId", mCurrentSite.getId());
						i.putExtra("jsonString", result.toString());
						mActivity.startActivity(i);
						mActivity.overridePendingTransition(android.R.anim.fade_in,	android.R.anim.fade_out);
					}
				}
			});

			SiteGalleryImageAdapter adapter = new SiteGalleryImageAdapter(mActivity, mCurrentSite, result);
			// The fragment's root width sets the cell size (a third of it), so it must be set
			// before the adapter is attached and getView must still be non-null.
			adapter.setWidth(getView().getWidth());
			mGridview.setAdapter(adapter);
		}

		mLoadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		if(mGalleryAsyncDownloader!=null){
			// Passing true lets a running download thread be interrupted.
			mGalleryAsyncDownloader.cancel(true);
		}
		super.onDestroy();
	}


	@OnClick(R.id.camera_button)
	public void onCameraButtonClick(){
		// The authority string must match the FileProvider declared for the app; the URI points at
		// the fixed cache file.
		Uri photoUri = FileProvider.getUriForFile(requireContext(), "fr.alrorex.fileprovider", getCameraFile());

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// check internal package of camera to send uri to camera app
		List<ResolveInfo> resInfoList =
				requireActivity().getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// Grants read and write on the URI to every activity that can handle the capture intent,
		// so whichever camera app is chosen can write the photo.
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			requireActivity().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		try {
			// Start the Intent
			startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(requireActivity(), "No camera app is installed on the device", Toast.LENGTH_SHORT).show();
		}
		// The menu collapses whether or not a camera app was found.
		floatingMenu.collapse();
	}

	// Returns the file the camera app writes the photo to
	private File getCameraFile() {
		File dir = requireActivity().getExternalCacheDir();
		// The name is fixed, so each capture overwrites the previous one and onActivityResult can
		// rebuild the same path.
		return new File(dir, "photo.jpg");
	}

	@OnClick(R.id.gallery_button)
	public void onGalleryButtonClick(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");

		// Multiple selection is only available from API 18
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}

		startActivityForResult(intent, REQUEST_PICK_PHOTO);
		floatingMenu.collapse();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped for both request codes.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_IMAGE_CAPTURE:
				// Passes a file URI built from the cache file, not the FileProvider content URI
				// given to the camera.
				openPictureUploadActivity(Collections.singletonList(Uri.fromFile(getCameraFile()).toString()));
				break;
			case REQUEST_PICK_PHOTO:
				handlePickIntent(data);
				break;
		}
	}

	private void handlePickIntent(Intent data) {
		List<String> result = new ArrayList<>();
		// ClipData carries a multiple selection; otherwise the single URI from getData is used,
		// and if neither is present an empty list is still sent on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && data.getClipData() != null) {
			ClipData clipData = data.getClipData();
			for (int i = 0; i < clipData.getItemCount(); i++) {
				result.add(clipData.getItemAt(i).getUri().toString());
			}
		} else if (data.getData() != null) {
			result.add(data.getData().toString());
		}
		openPictureUploadActivity(result);
	}

	private void openPictureUploadActivity(List<String> uriAsStrings) {
		Intent intent = new Intent(getActivity(), PictureUploadActivity.class);
		// Copied into an ArrayList because putStringArrayListExtra only accepts one and the camera
		// path passes a singleton list.
		intent.putStringArrayListExtra(PictureUploadActivity.EXTRA_URI_LIST, new ArrayList<>(uriAsStrings));
		intent.putExtra(PictureUploadActivity.EXTRA_SITE, mCurrentSite);
		startActivity(intent);
	}
}
