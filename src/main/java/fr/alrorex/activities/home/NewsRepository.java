/*
 * Loads news items for the home screen, serving a copy cached as JSON in the default
 * SharedPreferences before asking the server through Retrofit. getNews hands a non-empty cached
 * list to the Listener at once, then enqueues the request. A successful non-null body replaces the
 * cache and is delivered again, so the listener may be called zero, one or two times per call.
 * Network and HTTP failures are only logged.
 */
package fr.alrorex.activities.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import fr.alrorex.api.APIUtil;
import fr.alrorex.model.News;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class NewsRepository {
    private final static String TAG = NewsRepository.class.getSimpleName();

    interface Listener {
        void onNewsUpdated(List<News> news);
    }

    /**
     * Gson needs the full generic List<News> type to build News elements when reading and writing
     * the cached string.
     */
    private static final Type NEWS_LIST_TYPE = new TypeToken<List<News>>() {
    }.getType();

    private Context context;
    private Listener listener;

    NewsRepository(@NonNull Context context, @NonNull Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    // Delivers the cached news first, then the news fetched from the server
    void getNews() {
        List<News> newsList = loadNewsFromPreferences();

        // A null list covers both a missing cache and unreadable JSON. An empty cached list is not
        // delivered either.
        if (newsList != null && !newsList.isEmpty()) {
            listener.onNewsUpdated(newsList);
        }

        APIUtil.createService().getNews().enqueue(new Callback<List<News>>() {
            @Override
            public void onResponse(Call<List<News>> call, Response<List<News>> response) {
                if (response.isSuccessful()) {
                    List<News> news = response.body();
                    if (news != null) {
                        // The cache is written before the listener runs, so the next getNews call
                        // starts from this list; apply saves it in the background.
                        storeNewsToPreferences(news);
                        listener.onNewsUpdated(news);
                    }
                } else {
                    Log.e(TAG, "Failure to load news: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<List<News>> call, Throwable t) {
                Log.e(TAG, "Failure to load news", t);
            }
        });
    }

    private void storeNewsToPreferences(@NonNull List<News> news) {
        Gson gson = new Gson();
        String newsStr = gson.toJson(news, NEWS_LIST_TYPE);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_NEWS", newsStr)
                .apply();
    }

    private List<News> loadNewsFromPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, newsStr is null, and Gson returns null for a null string, so the
        // method returns null.
        String newsStr = preferences.getString("PREF_NEWS", null);
        List<News> news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(newsStr, NEWS_LIST_TYPE);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Error getting news", e);
        }
        return news;
    }
}
