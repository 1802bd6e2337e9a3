package fr.alrorex.api;

import android.os.Handler;
import android.os.Looper;

import fr.alrorex.utils.ConnectionHelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST client of the server: Retrofit with Gson on the server base URL.
 */
public class APIUtil {

	/**
	 * Callbacks are delivered on the main thread, where the listeners touch their views.
	 */
	public static AlroRexService createService() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(ConnectionHelper.BASE_URI)
				.addConverterFactory(GsonConverterFactory.create())
				.callbackExecutor(mainHandler::post)
				.build();
		return retrofit.create(AlroRexService.class);
	}
}
