/*
 * Downloads a site's weather forecast in the background and hands the parsed result to
 * SiteDetailsFragment. doInBackground builds the request from the site id, the language of the
 * current locale and a unit system, then fetches the JSON text and reports progress through
 * mProgressListener. onPostExecute parses the data object into WeatherForecast entries and a
 * separate link, and always calls onWeatherDownload, with an empty list when anything fails.
 */
package fr.alrorex.activities.site.fragments;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.alrorex.activities.site.SiteDetailsActivity;
import fr.alrorex.interfaces.AsyncTaskProgressCallback;
import fr.alrorex.model.UnitSystem;
import fr.alrorex.model.WeatherForecast;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.ConnectionHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAsyncDownloader extends ConnectionHelper<Integer, Integer, String> {

	private SiteDetailsFragment fragment;
	private SiteDetailsActivity activity;

	public static final String WEATHER_CALL_RESULT_STR = "RESULT";
	public static final String WEATHER_CALL_DATA_STR = "DATA";
	public static final String WEATHER_CALL_SUCCESS_STR = "SUCCESS";
	public static final String WEATHER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String TAG = WeatherAsyncDownloader.class.getName();

	WeatherAsyncDownloader(SiteDetailsFragment fragment){
		this.fragment = fragment;
		// The activity is captured at construction, so the fragment must already be attached.
		this.activity = (SiteDetailsActivity)fragment.getActivity();
	}
	@Override
	protected String doInBackground(Integer... ints) {
		// Only the first id passed to execute is used.
		Integer siteId = ints[0];
		String data = null;
		try {
			if (AndroidUtils.isNetworkAvailable(activity)) {
				Locale l = fragment.getResources().getConfiguration().locale;
				String language = l.getLanguage();
				String unitSystem = UnitSystem.METRIC.toString().toLowerCase();
				// Imperial units are chosen only for exactly en_US; en_GB or fr_FR stay metric.
				if (Locale.US.equals(l)) {
					unitSystem = UnitSystem.IMPERIAL.toString().toLowerCase();
				}

				URL weatherUrl = ConnectionHelper.getSiteWeatherForecastURL(siteId, unitSystem, language);
				data = getJsonDataFromURL(mProgressListener, weatherUrl);
			}
		} catch (Exception e) { Log.w(TAG, String.format("Get weather for site %d failed", siteId), e	); }
		return data;
	}
	@Override
	protected void onPostExecute(String qResponse) {
		ArrayList<WeatherForecast> result = new ArrayList<>();
		String weatherUrl = "";
		// On a null or empty response the callback still runs, with an empty list and an empty
		// URL.
		if(qResponse == null || qResponse.length() < 1){
			Log.e(TAG, "Weather download failed");
		}else{
			Log.e(TAG, "Weather download works");
			JSONObject jo;
			try {
				jo = new JSONObject(qResponse);
				String weatherResult = (String)jo.get(WEATHER_CALL_RESULT_STR);
				// Only a "SUCCESS" result is parsed; any other value leaves the list empty.
				if(WEATHER_CALL_SUCCESS_STR.equals(weatherResult)){
					JSONObject weatherData = (JSONObject)jo.get(WEATHER_CALL_DATA_STR);
					Iterator<String> iterator = weatherData.keys();
					// Forecast dates in the response must match WEATHER_DATE_FORMAT.
					Gson gson = new GsonBuilder()
							.setDateFormat(WEATHER_DATE_FORMAT)
							.create();

					while(iterator.hasNext()){
						String currentKey = iterator.next();
						//unique key that we do not want to parse
						if("url".equals(currentKey)){
							weatherUrl = weatherData.get(currentKey).toString();
						}else{
							WeatherForecast entry = gson.fromJson(weatherData.get(currentKey).toString(), WeatherForecast.class);
							result.add(entry);
						}
					}
				}
			} catch (JSONException e1) {
				// A parse error keeps the entries already added, and the callback still runs.
				e1.printStackTrace();
			}
		}
		//call back
		fragment.onWeatherDownload(result, weatherUrl);
	}
	/**
	 * Passed to getJsonDataFromURL so download progress reaches publishProgress.
	 */
	private AsyncTaskProgressCallback mProgressListener = new AsyncTaskProgressCallback() {
		@Override
		public void asyncTaskProgress(int percentComplete) {
			publishProgress(percentComplete);
		}
	};
}
