/*
 * Retrofit endpoint that fetches the news list from v1/news with a fixed User-Agent.
 */
package fr.alrorex.api;

import fr.alrorex.model.News;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface AlroRexService {
	@GET("v1/news")
	@Headers("User-Agent: AlroRex/2")
	Call<List<News>> getNews();
}
