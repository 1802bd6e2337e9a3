/*
 * Feeds a RecyclerView with digital guidebook cards. setData swaps in a whole list and redraws it,
 * and each card is inflated from a layout and bound through ButterKnife. It is then filled with
 * the guidebook's name and a thumbnail that Picasso loads from a URL built from the guidebook id.
 * Tapping a card opens the full guidebook when it is purchased or already downloaded, and a
 * preview otherwise. getItemCount reads the list directly, so setData has to run before the
 * adapter is asked for items.
 */
package fr.alrorex.activities.site.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import fr.alrorex.R;
import fr.alrorex.activities.guidebook.DigitalGuidebookHelper;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.utils.ConnectionHelper;
import fr.alrorex.utils.PreferencesHelper;

import java.util.List;

public class DigitalGuidebookAdapter extends RecyclerView.Adapter<DigitalGuidebookAdapter.ViewHolder> {

    private List<DigitalGuidebook> guidebooks;
    private Activity activity;

    public DigitalGuidebookAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the given list by reference and calls notifyDataSetChanged, so every visible card is
     * rebound rather than only the changed ones.
     */
    public void setData(List<DigitalGuidebook> guidebooks) {
        this.guidebooks = guidebooks;
        notifyDataSetChanged();
    }

    @Override
    public DigitalGuidebookAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.digital_guidebook_card_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DigitalGuidebookAdapter.ViewHolder holder, int position) {
        DigitalGuidebook guidebook = guidebooks.get(position);
        holder.bind(guidebook);
    }

    @Override
    public int getItemCount() {
        return guidebooks.size();
    }

    /**
     * Inner, non-static class, so bind can reach the adapter's activity for the click helper and
     * for Picasso.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.guidebook_picture)
        ImageView pictureView;
        @BindView(R.id.guidebook_title)
        TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(DigitalGuidebook guidebook) {
            // The listener is set again on every bind, so a recycled card's click follows the
            // guidebook it now shows, not the one it showed before.
            itemView.setOnClickListener(view -> {
                DigitalGuidebookHelper helper = new DigitalGuidebookHelper(activity);
                // Either condition opens the full guidebook; for example, a guidebook that is not
                // purchased but is marked downloaded in preferences still opens fully.
                if (guidebook.isPurchased() || PreferencesHelper.isDigitalGuidebookDownloaded(activity, guidebook)) {
                    helper.openDigitalGuidebook(guidebook);
                } else {
                    helper.openDigitalGuidebookPreview(guidebook);
                }
            });

            titleView.setText(guidebook.getName());
            Picasso.with(activity)
                    .load(ConnectionHelper.getDigitalGuidebookThumbnailUrl(guidebook.getId()))
                    .into(pictureView);
        }
    }
}
