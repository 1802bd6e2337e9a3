/*
 * Feeds a ListView with DigitalGuidebook rows built from the guidebooks_store_item layout.
 * Recycled rows are reused through a ViewHolder kept in each row's tag. The owning fragment
 * supplies the list and a price flag at construction, and can swap the list later through
 * refreshListAdapter, which redraws the list. Each row's thumbnail is fetched by Picasso from a
 * URL built from the guidebook id, and a placeholder drawable is shown if that load fails.
 */
package fr.alrorex.activities.guidebook.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fr.alrorex.R;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.utils.ConnectionHelper;

import java.util.List;

public class GuidebooksListAdapter extends BaseAdapter {

    private final Context context;
    private List<DigitalGuidebook> mList;
    /**
     * Fixed for the adapter's life, and read at two points: when a row is first inflated, to set
     * whether the price view shows, and on every bind, to decide whether getView fills that view.
     */
    private final boolean displayPrice;

    public GuidebooksListAdapter(Context context, List<DigitalGuidebook> list, boolean displayPrice) {
        this.context = context;
        this.mList = list;
        this.displayPrice = displayPrice;
    }

    /**
     * Replaces the list reference rather than copying its contents, so getCount and getItem read
     * the caller's list afterwards. notifyDataSetChanged then makes the ListView rebind its
     * visible rows.
     */
    protected void refreshListAdapter(List<DigitalGuidebook> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DigitalGuidebook getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id points at a different guidebook after the list is
        // re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DigitalGuidebook digitalGuidebook = getItem(position);
        ViewHolder holder;
        // View lookups and the price visibility happen only when a row is first inflated. Recycled
        // rows take the holder from the tag and keep that visibility, which stays correct because
        // displayPrice never changes.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.guidebooks_store_item, parent, false);
            holder = new ViewHolder();
            holder.pic = convertView.findViewById(R.id.guidebook_pic);
            holder.price = convertView.findViewById(R.id.guidebook_price);
            holder.title = convertView.findViewById(R.id.guidebook_title);
            holder.country = convertView.findViewById(R.id.guidebook_country);
            holder.level = convertView.findViewById(R.id.guidebook_level);
            holder.author = convertView.findViewById(R.id.guidebook_author);
            holder.price.setVisibility(displayPrice ? View.VISIBLE : View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs on every bind, recycled rows included, so the image view always receives the
        // current guidebook's picture rather than a previous row's.
        Picasso.with(context).load(ConnectionHelper.getDigitalGuidebookThumbnailUrl(digitalGuidebook.getId())).error(R.drawable.picture).into(holder.pic);
        holder.title.setText(digitalGuidebook.getName());
        // Shows the country, then the region; for example, country France and region Provence give
        // "France, Provence".
        holder.country.setText(String.format("%s, %s", digitalGuidebook.getCountry(), digitalGuidebook.getRegion()));
        holder.level.setText(digitalGuidebook.getLevel(context));
        holder.author.setText(digitalGuidebook.getAuthor());

        if (displayPrice) {
            // A free guidebook shows the free label. Otherwise the row shows the formatted price
            // when it is non-empty, and the n/a string when it is empty.
            String price = digitalGuidebook.isFree() ? context.getString(R.string.free) :
                    !TextUtils.isEmpty(digitalGuidebook.getFormattedPrice()) ? digitalGuidebook.getFormattedPrice() : context.getString(R.string.na);
            holder.price.setText(price);
        }

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        RoundedImageView pic;
        TextView price;
        TextView title;
        TextView country;
        TextView level;
        TextView author;
    }
}
