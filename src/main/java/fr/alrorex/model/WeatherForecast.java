/*
 * Groups a forecast time span, a weather condition and a temperature kept as text, and turns the
 * span's start date into a localized short weekday name.
 */
package fr.alrorex.model;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class WeatherForecast {

    private WeatherTime time;
    private Weather weather;
    private String temperature;

    public String getDayStr(Locale locale) {
        DateFormatSymbols dfs = new DateFormatSymbols(locale);
        String[] dayNamesAbbrev = dfs.getShortWeekdays();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time.getFrom());
        // The short-weekday array is indexed by Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for
        // Saturday, so a Monday start with an English locale gives "Mon".
        return dayNamesAbbrev[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    public Weather getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

}
