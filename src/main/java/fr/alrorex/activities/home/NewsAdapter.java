/*
 * Feeds news items to a RecyclerView, one image row per item, and reports row taps to a listener.
 * setData swaps the whole list and redraws every row. Each holder keeps the item it last showed,
 * so its click handler passes back the right News.
 */
package fr.alrorex.activities.home;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import fr.alrorex.R;
import fr.alrorex.model.News;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

  /**
   * The list starts empty, so getItemCount returns 0 before the first setData.
   */
  private List<News> news = new ArrayList<>();
  private Context context;
  private OnItemClickListener itemClickListener;

  public NewsAdapter(Context context, OnItemClickListener itemClickListener) {
    this.context = context;
    this.itemClickListener = itemClickListener;
  }

  public void setData(List<News> articles) {
    // The caller's list is kept by reference, not copied, so any later change to it must be
    // followed by another notify before the rows reflect it.
    this.news = articles;
    notifyDataSetChanged();
  }

  public class NewsViewHolder extends RecyclerView.ViewHolder {
    private News news;

    @BindView(R.id.news_view) ImageView imageView;

    public NewsViewHolder(View itemView) {
      super(itemView);

      ButterKnife.bind(this, itemView);

      // The listener is set once per holder and reads the holder's news field at click time, so a
      // recycled row reports the item bound to it last.
      itemView.setOnClickListener(v -> {
        itemClickListener.onItemClick(news);
      });
    }

    public void bind(Context context, News news) {
      this.news = news;

      // Picasso loads the image asynchronously into the row's ImageView from the item's picture
      // URL.
      Picasso.with(context).load(Uri.parse(news.pictureUrl)).into(imageView);
    }
  }

  @Override
  public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
    return new NewsViewHolder(view);
  }

  @Override
  public void onBindViewHolder(NewsViewHolder holder, int position) {
    holder.bind(context, news.get(position));
  }

  @Override
  public int getItemCount() {
    return news.size();
  }

  public interface OnItemClickListener {
    void onItemClick(News news);
  }
}
