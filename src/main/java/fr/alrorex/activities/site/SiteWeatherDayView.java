package fr.alrorex.activities.site;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.alrorex.R;

/**
 * One day of the weather forecast: day, icon, temperature and description, one under the other.
 */
public class SiteWeatherDayView extends LinearLayout {

    private TextView mDayView;
    private ImageView mIconView;
    private TextView mTemperatureView;
    private TextView mDescriptionView;

    public SiteWeatherDayView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.site_weather_day, this, true);
        mDayView = findViewById(R.id.weather_day);
        mIconView = findViewById(R.id.weather_icon);
        mTemperatureView = findViewById(R.id.weather_temperature);
        mDescriptionView = findViewById(R.id.weather_description);
    }

    public void setDay(String day) {
        mDayView.setText(day);
    }

    public void setTemperature(String temperature) {
        mTemperatureView.setText(temperature + "°");
    }

    /**
     * Shows the drawable "weather_" + icon name (clear, clouds, rain, snow, storm, fog), or
     * weather_unknown for any other name.
     */
    public void setIcon(String iconName) {
        int resId = getResources().getIdentifier("weather_" + iconName, "drawable", getContext().getPackageName());
        mIconView.setImageResource(resId != 0 ? resId : R.drawable.weather_unknown);
    }

    public void setDescription(String description) {
        mDescriptionView.setText(description);
    }
}
