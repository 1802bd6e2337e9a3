/*
 * Shows the details of one climbing site, which reaches the fragment as a serialized Site under
 * the "currentSite" arguments key. onCreate reads that Site, onCreateView binds the views and
 * prepares the digital guidebook list and the car-park button, and onActivityCreated fills the
 * deny, audience, information, guidebook and geolocation sections. It then starts two background
 * tasks for the weather and the nearest sites. Each display step sets its views to VISIBLE only
 * when it finds data, so views it skips keep the visibility the layout gives them.
 * onWeatherDownload and onFetchListNearestSitesComplete take a forecast list or a site list and
 * fill the weather and nearest-site boxes, and onResume reloads the digital guidebooks from the
 * database each time the fragment comes back.
 */
package fr.alrorex.activities.site.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import fr.alrorex.R;
import fr.alrorex.activities.site.RoundedBackgroundSpan;
import fr.alrorex.activities.site.SiteDetailsActivity;
import fr.alrorex.activities.site.SiteWeatherDayView;
import fr.alrorex.model.Audience;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Guidebook;
import fr.alrorex.model.Site;
import fr.alrorex.model.Weather;
import fr.alrorex.model.WeatherForecast;
import fr.alrorex.model.WorkflowModel;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.providers.GuidebookContentProvider;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.ConnectionHelper;
import fr.alrorex.utils.I18N;
import fr.alrorex.widgets.CardSiteAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SiteDetailsFragment extends Fragment {

    /**
     * Log tag for the audience debug line and for the errors caught while loading printed
     * guidebooks.
     */
    private static final String TAG = SiteDetailsFragment.class.getCanonicalName();

    // Site
    private Site mCurrentSite;

    // DB
    private DatabaseHelper mDatabaseHelper;

    /**
     * Taken from getActivity() in onCreate and used later as the context for LayoutInflater and
     * for the divider width conversion.
     */
    private Activity mActivity;

    // Info
    @BindView(R.id.infos)
    View mInfoBoxLayout;
    /**
     * Title of the information box; it is made visible together with mInfoBoxLayout, and only when
     * displayInformationSection finds at least one field.
     */
    @BindView(R.id.infos_title)
    TextView mInfoTitleTextView;
    @BindView(R.id.infos_layout)
    LinearLayout mInfoLayout;

    @BindView(R.id.recommended)
    TextView mRecommendedTextView;
    @BindView(R.id.mythical)
    TextView mMythicalTextView;
    @BindView(R.id.restrictions)
    TextView mRestrictionsTextView;
    @BindView(R.id.footstep)
    TextView mFootstepTextView;
    @BindView(R.id.walk_and_duration)
    TextView mWalkAndDurationTextView;
    @BindView(R.id.exposition)
    TextView mExpositionTextView;
    @BindView(R.id.altitude)
    TextView mAltitudeTextView;
    @BindView(R.id.height)
    TextView mHeightTextView;
    @BindView(R.id.routes_and_difficulty)
    TextView mRoutesAndDifficultyTextView;
    @BindView(R.id.hold_type)
    TextView mHoldTypeTextView;
    @BindView(R.id.cliff_profile)
    TextView mCliffProfileTextView;
    @BindView(R.id.boulder_type)
    TextView mBoulderTypeTextView;
    @BindView(R.id.equipment)
    TextView mEquipmentTextView;
    @BindView(R.id.landing_quality)
    TextView mBoulderLandingQualityTextView;
    @BindView(R.id.climbing_type)
    TextView mClimbingTypeTextView;
    @BindView(R.id.description)
    TextView mSiteDescriptionTextView;

    // Audience list
    @BindView(R.id.site_public)
    TextView mSitePublicTextView;

    // Deny information box
    @BindView(R.id.infosDeny)
    LinearLayout mDenyInfosBoxLayout;
    @BindView(R.id.dateDeny)
    TextView mDateDenyTextView;
    /**
     * Fixed label next to the deny dates; its text is never set here, only its visibility and link
     * handling.
     */
    @BindView(R.id.dateDenyTextFixed)
    TextView mDateDenyTextViewFixed;

    // Nearest sites
    @BindView(R.id.nearest_sites)
    View mNearestSiteBoxLayout;
    /**
     * Gets a new CardSiteAdapter each time a nearest-site list is delivered.
     */
    @BindView(R.id.nearest_sites_list)
    RecyclerView mNearestSiteList;

    // Guidebooks
    @BindView(R.id.guidebooks)
    View mGuidebookBoxLayout;
    @BindView(R.id.guidebook_title)
    TextView mGuidebookTitleTextView;
    /**
     * Container for the guidebook rows. Printed guidebooks are inserted at its top, web links go
     * right after mGuidebookWebTextView, and insertDivider then adds bars between the visible
     * children.
     */
    @BindView(R.id.guidebook_layout)
    LinearLayout mGuidebookLayout;

    // Digital guidebooks
    @BindView(R.id.digital_guidebooks)
    View mDigitalGuidebookBoxLayout;
    @BindView(R.id.digital_guidebook_title)
    TextView mDigitalGuidebookTitleTextView;
    /**
     * Backed by digitalGuidebookAdapter, which is created in onCreateView and filled again on
     * every onResume.
     */
    @BindView(R.id.digital_guidebook_list)
    RecyclerView digitalGuidebookList;

    // Adapter for digital guidebooks list
    private DigitalGuidebookAdapter digitalGuidebookAdapter;

    // Weather
    @BindView(R.id.weather)
    View mWeatherBoxLayout;
    /**
     * Gets one SiteWeatherDayView per forecast, each with GridLayout parameters.
     */
    @BindView(R.id.weather_list_layout)
    ViewGroup weatherForecastsLayout;

    // Geolocation
    @BindView(R.id.geo)
    View mGeoBoxLayout;
    @BindView(R.id.geolocation_title)
    TextView mGeoTitleTextView;
    @BindView(R.id.geolocation_layout)
    LinearLayout mGeoLayout;
    @BindView(R.id.location)
    TextView mLocationTextView;
    @BindView(R.id.town)
    TextView mTownTextView;
    @BindView(R.id.city)
    TextView mCityTextView;
    @BindView(R.id.coordinates)
    TextView mCoordinatesTextView;
    @BindView(R.id.direction_carpark)
    Button carParkDirectionButton;
    /**
     * Label placed before the web links; insertDivider skips it, so no bar separates the label
     * from its links.
     */
    @BindView(R.id.guidebook_web)
    TextView mGuidebookWebTextView;

    /**
     * The framework recreates fragments through this no-argument constructor, so the site must
     * travel in the arguments Bundle that newInstance builds.
     */
    public SiteDetailsFragment() {

    }

    /**
     * requireArguments throws if no arguments were set, and the value under "currentSite" is cast
     * to Site, so a caller of newInstance must pass a Site or a subclass of it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Site
        mCurrentSite = (Site) requireArguments().getSerializable("currentSite");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.site_details_page, container, false);

        // Binding from ButterKnife
        ButterKnife.bind(this, view);

        // The adapter starts with no data; refreshDigitalGuidebooks, called from onResume, gives
        // it the guidebook list.
        digitalGuidebookAdapter = new DigitalGuidebookAdapter(requireActivity());
        digitalGuidebookList.setAdapter(digitalGuidebookAdapter);

        // Display "Car park direction" button if necessary
        if (mCurrentSite.hasCarParkLocation()) {
            // The coordinates are read once here, and the click listener uses these captured
            // values.
            double latitude = mCurrentSite.getCarParkLatitude();
            double longitude = mCurrentSite.getCarParkLongitude();
            carParkDirectionButton.setVisibility(View.VISIBLE);
            carParkDirectionButton.setOnClickListener(v -> {
                // With latitude 45.5, longitude 6.1 and a site named X the URI is
                // "geo:45.5,6.1?q=45.5,6.1(X)"; the q part asks the maps app to drop a pin
                // labelled with the site name at the same point.
                Uri mapsApplicationUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + mCurrentSite.getName() + ")");
                Intent intent = new Intent(Intent.ACTION_VIEW, mapsApplicationUri);
                requireContext().startActivity(intent);
            });
        }

        // ------------- Initialization ----------

        // Database init
        mDatabaseHelper = DatabaseHelper.getInstance(getActivity());

        // mDatabaseHelper is set just above and must exist before onResume runs
        // refreshDigitalGuidebooks, which happens after this method returns.
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Every section here is filled synchronously from mCurrentSite, so all the views bound in
        // onCreateView are ready. Only the weather and nearest-site lists are loaded in the
        // background.
        super.onActivityCreated(savedInstanceState);

        // Display deny information
        if (displayDenyInformations()) {
            // displayDenyInformations returns false when there are no deny dates or only a begin
            // date, and the deny box is then left as it is.
            mDenyInfosBoxLayout.setVisibility(View.VISIBLE);
        }

        // Display audiences list
        displayAudience();

        // Display different information if any
        if (displayInformationSection()) {
            // Only fields that set the found flag reveal the box; the altitude line is made
            // visible in any case but does not count on its own.
            mInfoBoxLayout.setVisibility(View.VISIBLE);
            mInfoTitleTextView.setVisibility(View.VISIBLE);
        }

        // Display the guidebook section
        if (displayGuidebookSection()) {
            mGuidebookBoxLayout.setVisibility(View.VISIBLE);
            mGuidebookTitleTextView.setVisibility(View.VISIBLE);
            // Dividers are worked out from the children that are visible right now, so this call
            // must follow displayGuidebookSection, which adds the guidebook rows and web links.
            insertDivider(mGuidebookLayout);
        }

        // Display Geolocation section
        displayGeolocationSection();

        // Start fetching weather forecasts
        new WeatherAsyncDownloader(this).execute(mCurrentSite.getId());

        // Start fetching the nearest sites list
        new FetchNearestSitesFromSiteIdAsyncTask(this).execute(mCurrentSite);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so guidebooks added or removed in the database while the fragment
        // was away show up when the user returns.
        refreshDigitalGuidebooks();
    }

    /**
     * The key "currentSite" must match the one read in onCreate; the site is stored as a
     * Serializable in the arguments Bundle.
     */
    public static SiteDetailsFragment newInstance(WorkflowModel site) {
        SiteDetailsFragment fragment = new SiteDetailsFragment();

        // Give site to fragment
        Bundle args = new Bundle();
        args.putSerializable("currentSite", site);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads from the database on the calling thread, through the helper set in onCreateView.
     */
    private void refreshDigitalGuidebooks() {
        // Récupération des guides numeriques correspondant a mCurrentSite et de son
        // image
        List<DigitalGuidebook> digitalGuidebooks = DigitalGuidebookContentProvider.getInstance(mDatabaseHelper).fetchDigitalGuidebooksWithSite(mCurrentSite);

        // Affichage si mCurrentSite contient au moins un guide numerique
        if (digitalGuidebooks.isEmpty()) {
            // When no guidebook matches, the whole box is hidden and the adapter is not given a
            // list.
            mDigitalGuidebookBoxLayout.setVisibility(View.GONE);
        } else {
            mDigitalGuidebookBoxLayout.setVisibility(View.VISIBLE);
            digitalGuidebookAdapter.setData(digitalGuidebooks);
        }
    }

    /**
     * Builds one sentence of the form start text, audience labels, end text. Each label then gets
     * a rounded coloured background. With three audiences A, B and C the middle reads "A, B and
     * C", with two "A and B", and with one just "A". Nothing is shown for an empty list.
     */
    private void displayAudience() {
        List<Audience> audienceList = mCurrentSite.getAudiences();
        // Debug log of the audience list.
        Log.d(TAG, "Public: " + audienceList);

        if (!audienceList.isEmpty()) {
            String startText;
            // A landing quality of "0" counts as no landing quality, the same rule used in
            // displayInformationSection, so only a real value picks the bouldering start text.
            if (!TextUtils.isEmpty(mCurrentSite.getBoulderLandingQuality()) && !AndroidUtils.equals(mCurrentSite.getBoulderLandingQuality(), "0")) {
                startText = getString(R.string.public_begin_bloc);
            } else {
                startText = getString(R.string.public_begin);
            }
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < audienceList.size(); i++) {

                if (i > 0) {
                    // The last label is preceded by the localized "and"; every other label after
                    // the first is preceded by a comma.
                    if (i == audienceList.size() - 1) {
                        // Use "et" or "and"
                        builder.append(" ").append(getString(R.string.and)).append(" ");
                    } else {
                        // Use only ", "
                        builder.append(", ");
                    }
                }

                // gradesLabelResId is a string resource id, so the label text is resolved in the
                // current locale.
                builder.append(getString(audienceList.get(i).gradesLabelResId));
            }

            String endText = getString(R.string.public_end);
            // The same label strings are looked up again below inside this full sentence to find
            // where each span goes.
            String string = startText + builder.toString() + endText;
            SpannableStringBuilder spannablePage = new SpannableStringBuilder(string);

            // Highlight each audience label with its colour
            for (Audience audience : audienceList) {
                RoundedBackgroundSpan background = new RoundedBackgroundSpan(requireContext(), audience.colorResId);
                String gradesText = getString(audience.gradesLabelResId);
                // indexOf returns the first match in the whole sentence, start text included, so a
                // label repeated or found earlier in the sentence puts its span on that first
                // match.
                int gradesTextPosStart = string.indexOf(gradesText);
                // SPAN_INCLUSIVE_INCLUSIVE sets the span to cover exactly the label's characters,
                // from its first to its last.
                spannablePage.setSpan(background, gradesTextPosStart, gradesTextPosStart + gradesText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            mSitePublicTextView.setText(spannablePage);
            // The audience line is shown only when at least one audience exists.
            mSitePublicTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display the "Information" section.
     *
     * @return True if there was some information, false otherwise.
     */
    private boolean displayInformationSection() {
        /* ********** Information ********** */
        boolean atLeastOneInformationFound = false;
        // The configuration locale decides which of the three language versions of the description
        // and restrictions is used.
        Locale locale = getResources().getConfiguration().locale;

        /* Set description into view */
        String description = mCurrentSite.getInformationEn();
        // getISO3Language gives three-letter codes: "fra" picks the French field and "spa" the
        // Spanish one, and any other language keeps the English default.
        if (locale.getISO3Language().equals("fra")) {
            description = mCurrentSite.getInformation();
        } else if (locale.getISO3Language().equals("spa")) {
            description = mCurrentSite.getInformationEs();
        }

        // Verification of displayed parts
        if (!TextUtils.isEmpty(description)) {
            // The description may hold HTML; fromHtml renders it, and LinkMovementMethod makes its
            // links clickable.
            this.mSiteDescriptionTextView.setText(Html.fromHtml(description));
            this.mSiteDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            this.mSiteDescriptionTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        // formatString splits on "-", translates each part and joins with ", ", so "a-b" becomes
        // "tr(a), tr(b)". It returns null for an empty input, and the isEmpty check then skips the
        // field.
        String climbingType = formatString(mCurrentSite.getClimbingTypesString(), "-", ", ");
        if (!TextUtils.isEmpty(climbingType)) {
            String climbString = getString(R.string.kind) + " : ";
            mClimbingTypeTextView.setText(climbString + climbingType);
            mClimbingTypeTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        String boulderLandingQuality = mCurrentSite.getBoulderLandingQuality();
        // The landing quality is shown only when it is neither "0" nor empty; its single value is
        // translated directly rather than split.
        if (!AndroidUtils.equals(boulderLandingQuality, "0") && !TextUtils.isEmpty(boulderLandingQuality)) {
            String landingString = getString(R.string.landing) + " : ";
            String translatedQuality = I18N.translateSiteValue(boulderLandingQuality);
            mBoulderLandingQualityTextView.setText(landingString + translatedQuality);
            mBoulderLandingQualityTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        String equipment = formatString(mCurrentSite.getEquipment(), "-", ", ");
        if (!TextUtils.isEmpty(equipment)) {
            String equipString = getString(R.string.equipment) + " : ";
            // formatString has already translated each part, and the joined text is passed once
            // more through translateSiteValue.
            String localizedEquipment = I18N.translateSiteValue(equipment);
            mEquipmentTextView.setText(equipString + localizedEquipment);
            mEquipmentTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        // The route count and the grade range share one text view, joined with ", " in that order;
        // either part can be absent.
        List<String> linesForUI = new ArrayList<>();
        String routesNumber = mCurrentSite.getNumberOfRoutes();
        if (!TextUtils.isEmpty(routesNumber)) {
            String routesString = getString(R.string.routes_number) + " : ";
            linesForUI.add(routesString + I18N.translateSiteValue(routesNumber));
        }

        // On affiche la difficulté min et la difficulté max pour les voies
        String level = mCurrentSite.getClimbingLevel();
        if (!TextUtils.isEmpty(level)) {
            // The climbing level is stored as "min#max". A value with no "#" is a single grade,
            // shown as both the min and the max.
            String[] parts = level.split("#");
            // For "5a#7b" the parts are ["5a", "7b"], so the level string gets min 5a and max 7b;
            // both values are translated before being formatted into R.string.level.
            linesForUI.add(getString(R.string.level, I18N.translateSiteValue(parts[0]), I18N.translateSiteValue(parts[parts.length - 1])));
        }

        if (!linesForUI.isEmpty()) {
            mRoutesAndDifficultyTextView.setText(TextUtils.join(", ", linesForUI));
            mRoutesAndDifficultyTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        // hauteur maximale de la falaise
        String maxHeightString = String.valueOf(mCurrentSite.getHeight());
        // A height of zero or less is treated as unknown and not shown.
        if (mCurrentSite.getHeight() > 0) {
            String maxHeightLabelString = getString(R.string.max_height) + " : ";
            String metresString = " " + getString(R.string.metres);
            mHeightTextView.setText(maxHeightLabelString + maxHeightString + metresString);
            mHeightTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        String boultertypes = formatString(mCurrentSite.getBoulderTypes(), "-", ", ");
        if (!TextUtils.isEmpty(boultertypes)) {
            String boulderString = getString(R.string.boulder) + " : ";
            mBoulderTypeTextView.setText(boulderString + boultertypes);
            mBoulderTypeTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        String cliffProfile = formatString(mCurrentSite.getCliffProfiles(), "-", ", ");
        if (!TextUtils.isEmpty(cliffProfile)) {
            String cliffProfileString = getString(R.string.cliff_profile) + " : ";
            mCliffProfileTextView.setText(cliffProfileString + cliffProfile);
            mCliffProfileTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        String holdType = formatString(mCurrentSite.getHoldTypes(), "-", ", ");
        if (!TextUtils.isEmpty(holdType)) {
            String holdString = getString(R.string.hold_types) + " : ";
            mHoldTypeTextView.setText(holdString + holdType);
            mHoldTypeTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        // Expositions use "/" instead of ", ", so "N-NE" is shown as the translated parts joined
        // as "N/NE".
        String expositionString = formatString(mCurrentSite.getExpositionsString(), "-", "/");
        if (!TextUtils.isEmpty(expositionString)) {
            String expositionLabelString = getString(R.string.exposition) + " : ";
            mExpositionTextView.setText(expositionLabelString + expositionString);
            mExpositionTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        // Altitude max
        int maxAltitude = mCurrentSite.getAltitude();
        // Altitude is always shown, even when it is 0, and it does not set the found flag.
        String altitudeLabelString = getString(R.string.altitude) + " : ";
        String metreString = " " + getString(R.string.metres);
        String altitudeString = String.valueOf(maxAltitude);
        mAltitudeTextView.setText(altitudeLabelString + altitudeString + metreString);
        mAltitudeTextView.setVisibility(View.VISIBLE);

        List<String> walkAndDurationList = new ArrayList<>();

        String duration = mCurrentSite.getAverageWalkDuration();
        if (!TextUtils.isEmpty(duration)) {
            // The stored duration is French text; replace swaps every "et" and "entre" substring
            // for the localized "and" and "between" strings, then the minutes unit is appended.
            duration = duration.replace("et", getString(R.string.and)).replace("entre", getString(R.string.between));
            String minuteString = " " + getString(R.string.minutes);
            walkAndDurationList.add(duration + minuteString);
        }

        String walkProfile = mCurrentSite.getWalkProfile();
        if (!TextUtils.isEmpty(walkProfile)) {
            // The walk profile is translated and becomes the second part of the walk line, after
            // the duration.
            walkAndDurationList.add(I18N.translateSiteValue(walkProfile));
        }

        if (!walkAndDurationList.isEmpty()) {
            String walkString = getString(R.string.walk) + " : ";
            // Both walk parts go on one line after the walk label, joined with ", ".
            mWalkAndDurationTextView.setText(walkString + TextUtils.join(", ", walkAndDurationList));
            mWalkAndDurationTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        String routesFootstep = mCurrentSite.getRoutesFootstep();
        if (!TextUtils.isEmpty(routesFootstep)) {
            String footstepString = getString(R.string.route_footstep) + " : ";
            String footStep = I18N.translateSiteValue(routesFootstep);
            mFootstepTextView.setText(footstepString + footStep);
            mFootstepTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        // Same locale rule as the description: English by default, French for "fra", Spanish for
        // "spa".
        String restrictions = mCurrentSite.getRestrictionsEn();
        if (locale.getISO3Language().equals("fra")) {
            restrictions = mCurrentSite.getRestrictions();
        } else if (locale.getISO3Language().equals("spa")) {
            restrictions = mCurrentSite.getRestrictionsEs();
        }

        // Verification of displayed parts
        if (!TextUtils.isEmpty(restrictions)) {
            // Restrictions are HTML too, rendered with clickable links.
            this.mRestrictionsTextView.setText(Html.fromHtml(restrictions));
            this.mRestrictionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            this.mRestrictionsTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        // Voies recommandées
        String recommendedRoutes = mCurrentSite.getRecommendedRoutes();
        if (!TextUtils.isEmpty(recommendedRoutes)) {
            String routesString = getString(R.string.recommended_routes) + " : ";
            // Recommended routes are shown as stored, without translation.
            mRecommendedTextView.setText(routesString + recommendedRoutes);
            mRecommendedTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }

        // Voies mythiques
        String mythicalRoutes = mCurrentSite.getMythicalRoutes();
        if (!TextUtils.isEmpty(mythicalRoutes)) {
            String mythicalString = getString(R.string.mythical_routes) + " : ";
            // Mythical routes are also shown untranslated.
            mMythicalTextView.setText(mythicalString + mythicalRoutes);
            mMythicalTextView.setVisibility(View.VISIBLE);
            atLeastOneInformationFound = true;
        }
        // True when at least one field other than altitude was filled, which is what makes the
        // caller reveal the information box.
        return atLeastOneInformationFound;
    }

    /**
     * Display the "Deny Information" box.
     *
     * @return True if there was some information to display, false otherwise.
     */
    private boolean displayDenyInformations() {
        // Only one of four outcomes displays anything: end date only, both dates, or the permanent
        // end date.
        boolean atLeastOneInformationFound = false;

        // ********** Information d'interdiction ********** //

        // Récupération des dates d'interdiction du site
        String denyDateUp = mCurrentSite.getDenyDateUp();
        String denyDateBegin = mCurrentSite.getDenyDateBegin();

        // A begin date without an end date is not displayed
        if (!TextUtils.isEmpty(denyDateBegin) && TextUtils.isEmpty(denyDateUp)) {
            // A begin date alone leaves the deny views untouched and returns false.
            return atLeastOneInformationFound;
        }

        // Verification of displayed parts
        if (!TextUtils.isEmpty(denyDateBegin) || !TextUtils.isEmpty(denyDateUp)) {

            // Permanente
            if ("31/12/9999".equals(denyDateUp)) {
                // An end date of "31/12/9999" marks a permanent ban and wins over any begin date,
                // so the begin date is ignored in that case.
                String message = getString(R.string.site_deny_all);
                mDateDenyTextView.setText(Html.fromHtml(message));
            }
            // Date de début et date de fin
            else if (!TextUtils.isEmpty(denyDateBegin) && !TextUtils.isEmpty(denyDateUp)) {
                // Both dates are set here; they go into the resource format string in
                // begin-then-end order.
                mDateDenyTextView.setText(Html.fromHtml(String.format((getResources().getString(R.string.site_deny_begin_end)), denyDateBegin, denyDateUp)));
            }
            // Date de fin seule
            else if (!TextUtils.isEmpty(denyDateUp)) {
                // Reached only with an empty begin date, because the begin-only case already
                // returned above.
                mDateDenyTextView.setText(Html.fromHtml(String.format((getResources().getString(R.string.site_deny_up)), denyDateUp)));
            }

            // The fixed label gets link handling and becomes visible together with the date text.
            this.mDateDenyTextViewFixed.setMovementMethod(LinkMovementMethod.getInstance());
            this.mDateDenyTextViewFixed.setVisibility(View.VISIBLE);

            this.mDateDenyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            this.mDateDenyTextView.setVisibility(View.VISIBLE);
            // Every path reaching here has set a deny message, so the caller reveals the deny box.
            atLeastOneInformationFound = true;
        }

        return atLeastOneInformationFound;
    }

    /**
     * Display the "Guidebook section".
     *
     * @return True if there was some information to display, false otherwise.
     */
    private boolean displayGuidebookSection() {
        // Three sources can each make this true: printed guidebook ids, a web guidebook link and
        // the reference links.
        boolean atLeastOneGuidebookFound = false;

        // **************
        // Guidebooks & Web
        // **************
        String rawGuidebooks = mCurrentSite.getGuidebooks();
        // getGuidebooks must not be null. A value like "12-34" gives the ids "12" and "34", and
        // blank pieces are dropped before any lookup.
        String[] rawGuidebooksSplitted = rawGuidebooks.split("-");
        List<String> rawGuidebooksList = new ArrayList<>();
        for (String s : rawGuidebooksSplitted)
            if (!s.trim().equals(""))
                rawGuidebooksList.add(s);

        if (!rawGuidebooksList.isEmpty()) {
            atLeastOneGuidebookFound = true;

            try {
                // Failures while getting the helper are caught by the outer catch, so the section
                // still goes on to the web links.
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());

                int count = 0;
                // count is the insert position among the leading children, so guidebooks keep
                // their list order above the layout's own children. It advances only for the
                // guidebooks added.
                for (String gd : rawGuidebooksList) {
                    try {
                        // Insert view
                        Guidebook g = GuidebookContentProvider.getInstance(dbHelper).fetchGuidebook(Long.parseLong(gd));
                        // An id with no matching row is skipped, and count does not advance for
                        // it.
                        if (g != null) {
                            // Insert layout
                            RelativeLayout view = (RelativeLayout) LayoutInflater.from(mActivity).inflate(getResources().getLayout(R.layout.guidebook), null);

                            // Insert picture
                            ImageView iv = view.findViewById(R.id.guidebook_pic);
                            // The thumbnail is loaded from the URL that ConnectionHelper builds;
                            // R.drawable.picture is shown if loading fails.
                            Picasso.with(getActivity()).load(ConnectionHelper.getGuidebookThumbnailURL(g.getThumbImage())).error(R.drawable.picture).into(iv);

                            View vgo = view.findViewById(R.id.guidebook_go);

                            // Insert title
                            TextView tv = view.findViewById(R.id.guidebook_title);
                            tv.setText(g.getName());

                            // The row's "go" view is hidden for each printed guidebook shown here.
                            vgo.setVisibility(View.GONE);

                            // Inserting at count keeps the guidebooks in list order ahead of the
                            // children the layout already has.
                            mGuidebookLayout.addView(view, count);
                            count++;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "An error occured while fetching guidebook.", e);
                    }
                }
            } catch (Exception e) {
                // Outer catch for failures outside a single guidebook lookup, such as getting the
                // database helper.
                Log.e(TAG, "An error occured while fetching guidebook.", e);
            }
        }

        // Add web guidebooks if necessary
        String webGuidebook = mCurrentSite.getWebGuidebook();
        // Shared by the web guidebook and the reference links so that both go into one container
        // after the label.
        LinearLayout webLinksLayout = null;
        if (!TextUtils.isEmpty(webGuidebook)) {
            atLeastOneGuidebookFound = true;

            String webGuidebookLabel = getString(R.string.web_guidebook) + " : ";
            mGuidebookWebTextView.setText(webGuidebookLabel);

            mGuidebookWebTextView.setVisibility(View.VISIBLE);

            // Inflate web links
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Inflated against mGuidebookLayout for correct layout parameters but not attached,
            // then inserted directly after the label.
            webLinksLayout = (LinearLayout) inflater.inflate(R.layout.guidebook_web_links, mGuidebookLayout, false);

            mGuidebookLayout.addView(webLinksLayout, mGuidebookLayout.indexOfChild(mGuidebookWebTextView) + 1);

            // Add a scheme if the link has none
            if (!webGuidebook.startsWith("http://") && !webGuidebook.startsWith("https://")) {
                webGuidebook = "http://" + webGuidebook;
            }
            TextView textView = (TextView) inflater.inflate(R.layout.guidebook_web_link, webLinksLayout, false);
            textView.setText(webGuidebook);
            textView.setVisibility(View.VISIBLE);
            webLinksLayout.addView(textView);
        }

        // Add google references guidebooks if necessary
        String rawGoogleRefs = mCurrentSite.getGoogleReference();
        // getGoogleReference must not be null; references are separated by "#", and blank pieces
        // are skipped.
        String[] rawGoogleRefSplitted = rawGoogleRefs.split("#");
        List<String> rawGoogleList = new ArrayList<>();
        for (String s : rawGoogleRefSplitted)
            if (!s.trim().equals(""))
                rawGoogleList.add(s);

        if (!rawGoogleList.isEmpty()) {
            atLeastOneGuidebookFound = true;
            // Check if label is set
            if (mGuidebookWebTextView.getVisibility() != View.VISIBLE) {
                String webGuidebookLabel = getString(R.string.web_guidebook) + " : ";
                mGuidebookWebTextView.setText(webGuidebookLabel);

                mGuidebookWebTextView.setVisibility(View.VISIBLE);
            }

            // Inflate web links if not already created
            if (webLinksLayout == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                webLinksLayout = (LinearLayout) inflater.inflate(R.layout.guidebook_web_links, mGuidebookLayout, false);

                mGuidebookLayout.addView(webLinksLayout, mGuidebookLayout.indexOfChild(mGuidebookWebTextView) + 1);
            }

            // Add google guidebooks reference
            for (String googleReference : rawGoogleList) {
                if (!googleReference.startsWith("http://") && !googleReference.startsWith("https://"))
                    googleReference = "http://" + googleReference;

                LayoutInflater inflater = LayoutInflater.from(mActivity);
                TextView textView = (TextView) inflater.inflate(R.layout.guidebook_web_link, webLinksLayout, false);
                textView.setText(googleReference);
                textView.setVisibility(View.VISIBLE);

                // Links are appended after any web guidebook link, in their stored order.
                webLinksLayout.addView(textView);
            }
        }

        // The caller shows the box and inserts dividers only when this is true.
        return atLeastOneGuidebookFound;
    }

    /**
     * Fills location, nearby town, nearby city and coordinates. Because coordinates are always
     * filled, the geolocation box and title always end up visible.
     */
    private void displayGeolocationSection() {
        List<String> locationList = new ArrayList<>();

        String country = mCurrentSite.getCountry();
        if (!TextUtils.isEmpty(country)) {
            // Only the country goes through a translation; region and department are shown as
            // stored.
            locationList.add(I18N.translateCountry(country));
        }

        String region = mCurrentSite.getRegion();
        if (!TextUtils.isEmpty(region)) {
            locationList.add(region);
        }

        String department = mCurrentSite.getDepartment();
        if (!TextUtils.isEmpty(department)) {
            locationList.add(department);
        }
        if (!locationList.isEmpty()) {
            // Any "!EMPTY!" marker among the joined parts becomes the localized "unknown" string;
            // for example, a country and an "!EMPTY!" region give "country, unknown".
            String location = TextUtils.join(", ", locationList).replace("!EMPTY!", getString(R.string.unknown));
            mLocationTextView.setText(location);
            mLocationTextView.setVisibility(View.VISIBLE);

            // Display geolocation section title and divider
            if (mGeoTitleTextView.getVisibility() == View.GONE) {
                mGeoBoxLayout.setVisibility(View.VISIBLE);
                mGeoTitleTextView.setVisibility(View.VISIBLE);
                // insertDivider sees only the children visible at this moment, so town, city and
                // coordinates, which become visible later, get no divider from this call.
                insertDivider(mGeoLayout);
            }
        }

        String town = mCurrentSite.getTown();
        if (!TextUtils.isEmpty(town)) {
            String townString = getString(R.string.nearby_town) + " : ";
            mTownTextView.setText(townString + town);
            mTownTextView.setVisibility(View.VISIBLE);
        }

        String city = mCurrentSite.getCity();
        if (!TextUtils.isEmpty(city)) {
            String cityString = getString(R.string.nearby_city) + " : ";
            mCityTextView.setText(cityString + city);
            mCityTextView.setVisibility(View.VISIBLE);
        }

        List<String> coordinateList = new ArrayList<>();
        // Coordinates are shown even when zero; Double.toString gives text like "45.5", so the
        // line reads "45.5, 6.1" after the label.
        String latitudeString = Double.valueOf(mCurrentSite.getLocationLatitude()).toString();
        coordinateList.add(latitudeString);

        String longitudeString = Double.valueOf(mCurrentSite.getLocationLongitude()).toString();
        coordinateList.add(longitudeString);

        String coordinateString = getString(R.string.coordinates) + " : ";
        String coordinates = TextUtils.join(", ", coordinateList);
        mCoordinatesTextView.setText(coordinateString + coordinates);
        mCoordinatesTextView.setVisibility(View.VISIBLE);

        // Display geolocation section title and divider
        if (mGeoTitleTextView.getVisibility() == View.GONE) {
            mGeoBoxLayout.setVisibility(View.VISIBLE);
            mGeoTitleTextView.setVisibility(View.VISIBLE);
            insertDivider(mGeoLayout);
        }
    }

    /**
     * Returns at once for an empty list or when the fragment has no context any more. Otherwise it
     * shows the weather box and adds one day view per forecast; it only appends, so existing day
     * views are kept.
     */
    void onWeatherDownload(final ArrayList<WeatherForecast> forecastList, final String url) {

        if (forecastList.size() == 0 || getContext() == null) {
            return;
        }
        // Show layout and set text
        mWeatherBoxLayout.setVisibility(View.VISIBLE);

        Button weatherWebLinkButton = mWeatherBoxLayout.findViewById(R.id.weather_web_link);
        // The button opens the given url in whichever app handles ACTION_VIEW for it.
        weatherWebLinkButton.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));

        for (WeatherForecast forecast : forecastList) {
            SiteWeatherDayView weatherDayView = new SiteWeatherDayView(getContext());
            // The day name is produced for the current configuration locale.
            weatherDayView.setDay(forecast.getDayStr(getResources().getConfiguration().locale));
            weatherDayView.setTemperature(forecast.getTemperature());
            Weather weather = forecast.getWeather();
            weatherDayView.setIcon(weather.getIconName());
            weatherDayView.setDescription(weather.getDescription());
            // A weight of 1 on both specs together with width 0 makes the day views share the
            // available width equally.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            weatherDayView.setLayoutParams(params);
            weatherForecastsLayout.addView(weatherDayView);
        }
    }

    /**
     * Only hands the list on to displayNearestSitesSection.
     */
    void onFetchListNearestSitesComplete(final List<Site> sites) {
        displayNearestSitesSection(sites);
    }

    /**
     * Display nearest sites section on activity details.
     *
     * @param sites List of nearest sites
     */
    private void displayNearestSitesSection(List<Site> sites) {

        // Display box if not
        if (mNearestSiteBoxLayout.getVisibility() == View.GONE) {
            // The box is revealed even when the list is empty.
            mNearestSiteBoxLayout.setVisibility(View.VISIBLE);
        }

        // Tapping a card opens another details screen for that site under the same "currentSite"
        // key.
        CardSiteAdapter cardAdapter = new CardSiteAdapter(site -> {
            Intent sendIntent = new Intent(getActivity(), SiteDetailsActivity.class);
            sendIntent.putExtra("currentSite", site);
            startActivity(sendIntent);
        });

        cardAdapter.setData(sites);
        // A new adapter replaces the previous one each time a list is delivered.
        mNearestSiteList.setAdapter(cardAdapter);
    }

    /**
     * Insert divider component between elements of the list. If there are no
     * elements (with "View.VISIBLE") after the divider, the divider is not displayed.
     *
     * @param layout The layout for which to add the divider bars.
     */
    private void insertDivider(ViewGroup layout) {

        // cc grows as dividers are added so the loop bound stays in step with the real child
        // count.
        int cc = layout.getChildCount();
        // Stops before the last child, because no divider goes after the final view.
        for (int i = 0; i < cc - 1; i++) {

            // Fetch child
            View view = layout.getChildAt(i);

            // The web label is skipped so no bar separates it from the links right after it.
            if (view.getVisibility() == View.VISIBLE && !view.equals(mGuidebookWebTextView)) {

                // Fetch next child
                int j = i + 1;
                View nextView = null;
                // Looks for the next visible child; gone children in between are stepped over, so
                // one divider can separate views that are not adjacent.
                for (; j < cc; j++) {
                    View tmp = layout.getChildAt(j);
                    if (tmp.getVisibility() == View.VISIBLE) {
                        nextView = tmp;
                        break;
                    }
                }

                // Check if there's an another view displayed after
                // If there's something displayed after
                if (nextView != null) {
                    // Insert divider
                    LayoutInflater inflater = LayoutInflater.from(mActivity);
                    // Dividers are inflated without a parent, and the parameters below set their
                    // size.
                    View divider = inflater.inflate(getResources().getLayout(R.layout.details_divider), null);
                    // Width comes from AndroidUtils.convertPixelsToDp(40, mActivity) and height is
                    // one pixel.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) AndroidUtils.convertPixelsToDp(40, mActivity), 1);
                    // For children [A visible, B gone, C visible], i = 0 finds C, a divider goes
                    // in at index 1 giving [A, D, B, C], cc becomes 4, and the loop then resumes
                    // at B.
                    layout.addView(divider, i + 1, lp);

                    // Increase number of views
                    cc++;

                    // Skip the inserted divider
                    i++;
                }
            }
        }
    }

    /**
     * Returns null when any argument is empty; callers check the result with TextUtils.isEmpty, so
     * a null result hides that field.
     */
    private String formatString(String string, String splitBy, String joinBy) {
        if (TextUtils.isEmpty(string) || TextUtils.isEmpty(splitBy) || TextUtils.isEmpty(joinBy)) {
            return null;
        }
        // Splits on splitBy and translates each value, then the values are joined with joinBy, so
        // "a-b" with "/" gives "tr(a)/tr(b)".
        List<String> values = I18N.translateSiteValues(string, splitBy);
        return TextUtils.join(joinBy, values);
    }

}
