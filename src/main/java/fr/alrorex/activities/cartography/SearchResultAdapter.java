/*
 * Shows mixed search results in a RecyclerView and reports taps to a listener. Its Filter runs the
 * query through two search engines in order, joins their results and swaps them in as the
 * adapter's list when the filter publishes. Rows know how to show Address and Site objects. Each
 * holder keeps its bound item, so a click hands back the original object.
 */
package fr.alrorex.activities.cartography;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alrorex.R;
import fr.alrorex.model.Site;
import fr.alrorex.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> implements Filterable {

    private Listener listener;
    /**
     * Holds results of different types side by side. publishResults replaces this list as a whole;
     * clear is the only call that edits it in place.
     */
    private List<Object> searchResults = new ArrayList<>();
    private List<SearchEngine<?>> searchEngines;

    public SearchResultAdapter(Context context, Listener listener) {
        this.listener = listener;
        // This order sets the order of results: everything the first engine returns comes before
        // the second engine's matches.
        searchEngines = Arrays.asList(
                new AddressSearchEngine(context),
                new SiteSearchEngine(context)
        );
    }

    /**
     * Empties the list and redraws without running any engine.
     */
    public void clear() {
        searchResults.clear();
        notifyDataSetChanged();
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
        return new SearchResultViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        holder.bind(searchResults.get(position));
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    public interface Listener {
        void onItemClickListener(Object item);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread. Raw types let every engine's results go into
                // one list, and a null constraint yields an empty list without querying the
                // engines.
                List searchResults = new ArrayList<>();

                if (constraint != null) {
                    for(SearchEngine searchEngine: searchEngines) {
                        searchResults.addAll(
                                searchEngine.search(constraint.toString()));
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = searchResults;
                filterResults.count = searchResults.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; the list built in performFiltering becomes the
                // adapter's data by reference.
                SearchResultAdapter.this.searchResults = (List<Object>) results.values;
                SearchResultAdapter.this.notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // An Address gets the same formatted text its row shows, and a Site gets its name.
                // Any other object gives an empty string.
                if (resultValue instanceof Address) {
                    return AndroidUtils.createFormattedAddressFromAddress((Address) resultValue);
                } else if (resultValue instanceof Site) {
                    return ((Site) resultValue).getName();
                }
                return "";
            }
        };
    }

    /**
     * Not static, so its click handler can reach the adapter's listener.
     */
    class SearchResultViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text)
        TextView textView;
        @BindView(R.id.icon)
        ImageView iconView;

        /**
         * Updated on each bind, so a recycled row reports the item it shows now.
         */
        private Object item;

        SearchResultViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchResultAdapter.this.listener.onItemClickListener(item);
                }
            });
        }

        private void bind(Object item) {
            this.item = item;
            // Items that are neither Address nor Site keep the text and icon the recycled view
            // last had.
            if (item instanceof Address) {
                textView.setText(AndroidUtils.createFormattedAddressFromAddress((Address) item));
                iconView.setImageResource(R.drawable.ic_location_city_black_24dp);
            } else if (item instanceof Site) {
                textView.setText(((Site) item).getName());
                iconView.setImageResource(R.drawable.ic_menu_sites);
            }

        }
    }

}
