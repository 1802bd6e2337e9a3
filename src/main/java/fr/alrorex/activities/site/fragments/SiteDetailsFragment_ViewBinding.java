/*
 * Attaches every view of the site details layout to its SiteDetailsFragment field in one pass at
 * construction, and sets the same fields back to null in unbind. Each lookup uses ButterKnife's
 * required-view helpers, so a missing id or a view of the wrong class throws at construction and
 * the later lines do not run. The fields cover digital guidebooks, general info, access
 * restrictions, guidebooks, geolocation, weather, nearest sites and a car-park direction button.
 */
package fr.alrorex.activities.site.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class SiteDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards marks the bindings as released.
   */
  private SiteDetailsFragment target;

  /**
   * source is the root view searched for every id. The fragment's fields are written directly from
   * this class, so they cannot be private.
   */
  public SiteDetailsFragment_ViewBinding(SiteDetailsFragment target, View source) {
    this.target = target;

    // Box containers are bound with findRequiredView, which does no type check, so any View class
    // with this id is accepted.
    target.mDigitalGuidebookBoxLayout = Utils.findRequiredView(source, R.id.digital_guidebooks, "field 'mDigitalGuidebookBoxLayout'");
    // findRequiredViewAsType also casts the view, and throws if the view with this id is not a
    // RecyclerView.
    target.digitalGuidebookList = Utils.findRequiredViewAsType(source, R.id.digital_guidebook_list, "field 'digitalGuidebookList'", RecyclerView.class);
    target.mDigitalGuidebookTitleTextView = Utils.findRequiredViewAsType(source, R.id.digital_guidebook_title, "field 'mDigitalGuidebookTitleTextView'", TextView.class);
    target.mInfoBoxLayout = Utils.findRequiredView(source, R.id.infos, "field 'mInfoBoxLayout'");
    target.mInfoLayout = Utils.findRequiredViewAsType(source, R.id.infos_layout, "field 'mInfoLayout'", LinearLayout.class);
    target.mInfoTitleTextView = Utils.findRequiredViewAsType(source, R.id.infos_title, "field 'mInfoTitleTextView'", TextView.class);
    target.mSitePublicTextView = Utils.findRequiredViewAsType(source, R.id.site_public, "field 'mSitePublicTextView'", TextView.class);
    target.mSiteDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mSiteDescriptionTextView'", TextView.class);
    target.mClimbingTypeTextView = Utils.findRequiredViewAsType(source, R.id.climbing_type, "field 'mClimbingTypeTextView'", TextView.class);
    target.mBoulderLandingQualityTextView = Utils.findRequiredViewAsType(source, R.id.landing_quality, "field 'mBoulderLandingQualityTextView'", TextView.class);
    target.mEquipmentTextView = Utils.findRequiredViewAsType(source, R.id.equipment, "field 'mEquipmentTextView'", TextView.class);
    target.mRoutesAndDifficultyTextView = Utils.findRequiredViewAsType(source, R.id.routes_and_difficulty, "field 'mRoutesAndDifficultyTextView'", TextView.class);
    target.mHeightTextView = Utils.findRequiredViewAsType(source, R.id.height, "field 'mHeightTextView'", TextView.class);
    target.mBoulderTypeTextView = Utils.findRequiredViewAsType(source, R.id.boulder_type, "field 'mBoulderTypeTextView'", TextView.class);
    target.mCliffProfileTextView = Utils.findRequiredViewAsType(source, R.id.cliff_profile, "field 'mCliffProfileTextView'", TextView.class);
    target.mHoldTypeTextView = Utils.findRequiredViewAsType(source, R.id.hold_type, "field 'mHoldTypeTextView'", TextView.class);
    target.mExpositionTextView = Utils.findRequiredViewAsType(source, R.id.exposition, "field 'mExpositionTextView'", TextView.class);
    target.mWalkAndDurationTextView = Utils.findRequiredViewAsType(source, R.id.walk_and_duration, "field 'mWalkAndDurationTextView'", TextView.class);
    target.mFootstepTextView = Utils.findRequiredViewAsType(source, R.id.footstep, "field 'mFootstepTextView'", TextView.class);
    target.mRestrictionsTextView = Utils.findRequiredViewAsType(source, R.id.restrictions, "field 'mRestrictionsTextView'", TextView.class);
    target.mDateDenyTextViewFixed = Utils.findRequiredViewAsType(source, R.id.dateDenyTextFixed, "field 'mDateDenyTextViewFixed'", TextView.class);
    target.mDateDenyTextView = Utils.findRequiredViewAsType(source, R.id.dateDeny, "field 'mDateDenyTextView'", TextView.class);
    // Unlike the other box containers, this one is typed as LinearLayout, so a different container
    // class at this id throws.
    target.mDenyInfosBoxLayout = Utils.findRequiredViewAsType(source, R.id.infosDeny, "field 'mDenyInfosBoxLayout'", LinearLayout.class);
    target.mGuidebookBoxLayout = Utils.findRequiredView(source, R.id.guidebooks, "field 'mGuidebookBoxLayout'");
    target.mGuidebookLayout = Utils.findRequiredViewAsType(source, R.id.guidebook_layout, "field 'mGuidebookLayout'", LinearLayout.class);
    target.mGuidebookTitleTextView = Utils.findRequiredViewAsType(source, R.id.guidebook_title, "field 'mGuidebookTitleTextView'", TextView.class);
    target.mGuidebookWebTextView = Utils.findRequiredViewAsType(source, R.id.guidebook_web, "field 'mGuidebookWebTextView'", TextView.class);
    target.mRecommendedTextView = Utils.findRequiredViewAsType(source, R.id.recommended, "field 'mRecommendedTextView'", TextView.class);
    target.mMythicalTextView = Utils.findRequiredViewAsType(source, R.id.mythical, "field 'mMythicalTextView'", TextView.class);
    target.mGeoBoxLayout = Utils.findRequiredView(source, R.id.geo, "field 'mGeoBoxLayout'");
    target.mGeoLayout = Utils.findRequiredViewAsType(source, R.id.geolocation_layout, "field 'mGeoLayout'", LinearLayout.class);
    target.mGeoTitleTextView = Utils.findRequiredViewAsType(source, R.id.geolocation_title, "field 'mGeoTitleTextView'", TextView.class);
    target.mLocationTextView = Utils.findRequiredViewAsType(source, R.id.location, "field 'mLocationTextView'", TextView.class);
    target.mTownTextView = Utils.findRequiredViewAsType(source, R.id.town, "field 'mTownTextView'", TextView.class);
    target.mCityTextView = Utils.findRequiredViewAsType(source, R.id.city, "field 'mCityTextView'", TextView.class);
    target.mCoordinatesTextView = Utils.findRequiredViewAsType(source, R.id.coordinates, "field 'mCoordinatesTextView'", TextView.class);
    target.mAltitudeTextView = Utils.findRequiredViewAsType(source, R.id.altitude, "field 'mAltitudeTextView'", TextView.class);
    target.mWeatherBoxLayout = Utils.findRequiredView(source, R.id.weather, "field 'mWeatherBoxLayout'");
    // Bound as ViewGroup, so the forecast container can be any layout class.
    target.weatherForecastsLayout = Utils.findRequiredViewAsType(source, R.id.weather_list_layout, "field 'weatherForecastsLayout'", ViewGroup.class);
    target.mNearestSiteBoxLayout = Utils.findRequiredView(source, R.id.nearest_sites, "field 'mNearestSiteBoxLayout'");
    // Like digitalGuidebookList, this must be a RecyclerView or construction throws.
    target.mNearestSiteList = Utils.findRequiredViewAsType(source, R.id.nearest_sites_list, "field 'mNearestSiteList'", RecyclerView.class);
    // Last binding; typed as Button, so a view of another class here throws.
    target.carParkDirectionButton = Utils.findRequiredViewAsType(source, R.id.direction_carpark, "field 'carParkDirectionButton'", Button.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local before it is cleared, so the lines below can still reach the
    // fragment.
    SiteDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding stops referencing the fragment even if a later
    // line throws.
    this.target = null;

    // Nulls every field bound in the constructor, in the same order, so the fragment holds no
    // views after unbind. Any binding added above needs a matching line here.
    target.mDigitalGuidebookBoxLayout = null;
    target.digitalGuidebookList = null;
    target.mDigitalGuidebookTitleTextView = null;
    target.mInfoBoxLayout = null;
    target.mInfoLayout = null;
    target.mInfoTitleTextView = null;
    target.mSitePublicTextView = null;
    target.mSiteDescriptionTextView = null;
    target.mClimbingTypeTextView = null;
    target.mBoulderLandingQualityTextView = null;
    target.mEquipmentTextView = null;
    target.mRoutesAndDifficultyTextView = null;
    target.mHeightTextView = null;
    target.mBoulderTypeTextView = null;
    target.mCliffProfileTextView = null;
    target.mHoldTypeTextView = null;
    target.mExpositionTextView = null;
    target.mWalkAndDurationTextView = null;
    target.mFootstepTextView = null;
    target.mRestrictionsTextView = null;
    target.mDateDenyTextViewFixed = null;
    target.mDateDenyTextView = null;
    target.mDenyInfosBoxLayout = null;
    target.mGuidebookBoxLayout = null;
    target.mGuidebookLayout = null;
    target.mGuidebookTitleTextView = null;
    target.mGuidebookWebTextView = null;
    target.mRecommendedTextView = null;
    target.mMythicalTextView = null;
    target.mGeoBoxLayout = null;
    target.mGeoLayout = null;
    target.mGeoTitleTextView = null;
    target.mLocationTextView = null;
    target.mTownTextView = null;
    target.mCityTextView = null;
    target.mCoordinatesTextView = null;
    target.mAltitudeTextView = null;
    // Fields read after unbind are null, so code that touches these views must run only while the
    // bindings are live.
    target.mWeatherBoxLayout = null;
    target.weatherForecastsLayout = null;
    target.mNearestSiteBoxLayout = null;
    target.mNearestSiteList = null;
    target.carParkDirectionButton = null;
  }
}
