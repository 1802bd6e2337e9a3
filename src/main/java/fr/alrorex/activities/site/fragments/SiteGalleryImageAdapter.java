/*
 * Adapts a JSON array of picture objects to a grid of square thumbnails. The constructor turns
 * each object into a thumbnail URL once, and getView loads those URLs with Picasso into recycled
 * cells sized from the width given by setWidth. Entries whose URL cannot be built are logged and
 * skipped, so getCount can be lower than the array length and later positions shift by one for
 * each skipped entry.
 */
package fr.alrorex.activities.site.fragments;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import fr.alrorex.R;
import fr.alrorex.model.Site;
import fr.alrorex.utils.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SiteGalleryImageAdapter extends BaseAdapter {


	private FragmentActivity mContext;
	private LayoutInflater mInflater;
	private Site mSite;
	/**
	 * Stays 0 until setWidth is called, which would make every cell 0 pixels wide.
	 */
	private int mWidth;

	private List <String> mImages;

	private static final String TAG = SiteGalleryImageAdapter.class.getName();

	/*** The Constructor*/
	public SiteGalleryImageAdapter(FragmentActivity c, Site site, JSONArray pictureIds) {
		mContext = c;
		mSite = site;
		mInflater = LayoutInflater.from(mContext);

		mImages = new ArrayList<>();
		for(int i = 0; i < pictureIds.length(); i++){
			try {
				JSONObject jo = pictureIds.getJSONObject(i);
				String smallImageUrl = ConnectionHelper.getSiteGalleryThumbnailURL(mSite.getId(), jo);
				mImages.add(smallImageUrl);
			} catch (Exception e) {
				Log.i(TAG,"Failed to retrieve site thumbnail picture",e);
			}
		}
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public String getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// if it's not recycled, initialize some attributes
		if (convertView == null) {
			// Inflated without a parent, so the layout params are set explicitly just below.
			convertView = mInflater.inflate(R.layout.site_gallery_item, null);
			holder = new ViewHolder();

			holder.mThumbnail = convertView.findViewById(R.id.thumbnail);
			convertView.setTag(holder);
			// Integer division gives three columns, e.g. a width of 1000 gives 333-pixel cells.
			int cell_measure = mWidth/3;
			convertView.setLayoutParams(new AbsListView.LayoutParams(cell_measure, cell_measure));
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled cells are reloaded for their new position; a failed load shows the picture
		// drawable.
		loadBitmap(getItem(position), holder.mThumbnail);
		return convertView;
	}

	// Loads the bitmap of the gallery thumbnail into the imageview
	public void loadBitmap(String fileName, ImageView imageView) {
		Picasso.with(mContext)
				.load(Uri.parse(fileName))
				.error(R.drawable.picture)
				.into(imageView);
	}

	static class ViewHolder {
		ImageView mThumbnail;
	}

	public void setWidth(int measuredWidth) {
		mWidth = measuredWidth;
	}
}
