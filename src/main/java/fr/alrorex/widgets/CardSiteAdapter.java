/*
 * Keeps a list of sites for a RecyclerView. setData swaps the list and redraws, and
 * onCreateViewHolder inflates a card. onBindViewHolder hands the site at that position to the
 * holder, which fills in the name and region and routes a tap on the whole card to the listener
 * given at construction.
 */
package fr.alrorex.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alrorex.R;
import fr.alrorex.model.Site;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows sites as cards (name and region); a tap hands the site to the listener.
 */
public class CardSiteAdapter extends RecyclerView.Adapter<CardSiteAdapter.ViewHolder> {

    /**
     * Receives the site of the tapped card.
     */
    public interface OnSiteClickListener {
        void onSiteClick(Site site);
    }

    /**
     * Starts empty, so the list shows no cards before the first setData.
     */
    private List<Site> mSites = new ArrayList<>();
    private OnSiteClickListener mListener;

    public CardSiteAdapter(OnSiteClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the sites shown; null shows none.
     */
    public void setData(List<Site> sites) {
        // The caller's list is kept, not copied; later edits to it reach the screen only through
        // another setData call.
        mSites = sites != null ? sites : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_site_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mSites.get(position));
    }

    @Override
    public int getItemCount() {
        return mSites.size();
    }

    /**
     * Inner, not static, so bind() can reach mListener; the two fields stay package-private
     * because the binding class assigns them directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.site_name)
        TextView nameView;
        @BindView(R.id.site_region)
        TextView regionView;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(Site site) {
            // Set on every bind, since holders are reused for other positions; the lambda holds
            // the site bound now, so a tap reports that one.
            itemView.setOnClickListener(view -> mListener.onSiteClick(site));
            nameView.setText(site.getName());
            regionView.setText(site.getRegion());
        }
    }
}
