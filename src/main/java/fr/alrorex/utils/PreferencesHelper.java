/*
 * Persists small pieces of app state in three private SharedPreferences files: home-screen flags
 * and cached values, recent and favorite site ids, and digital guidebook download records. Id
 * collections are kept as one space-joined string per key. Each change reads that string, parses
 * it with AndroidUtils.fromStringToIntegers, edits the result and joins it back, so every add or
 * remove rewrites the whole value. Per-item values use keys built with String.format from a
 * template and an id. Guidebook download state lives under several keys that the add and remove
 * methods update together in a single editor.
 */
package fr.alrorex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import fr.alrorex.CAApplication;
import fr.alrorex.R;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Sector;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SectorContentProvider;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Helper to perform operations on SharedPreferences.
 */
public class PreferencesHelper {
    public static final String TAG = PreferencesHelper.class.getCanonicalName();

    // Store home screen specific information
    private static final String HOME_PREFS_FILE = "HomeSpecificPrefs";
    /**
     * Boolean flag, false until didDonate stores true; it lives in HOME_PREFS_FILE with the keys
     * below.
     */
    private static final String HOME_PREFS_DID_DONATE_KEY = "DidDonate";
    private static final String HOME_PREFS_DONATION_PRICE_KEY = "DonationPrice";
    private static final String HOME_PREFS_LAST_UPDATE_KEY = "LastAppUpdate";
    private static final String HOME_PREFS_LAST_BUNDLED_UPDATE_KEY = "LastBundledAppUpdate";
    private static final String HOME_PREFS_LAST_BUNDLED_SYNC_ID_KEY = "LastBundledSyncId";
    private static final String HOME_PREFS_LAST_SYNC_ID_KEY = "LastSyncId";
    /**
     * Format template for per-site keys, e.g. site id 42 gives "pictures_42"; these entries are
     * stored in HOME_PREFS_FILE, not a separate site file.
     */
    private static final String SITE_PREFS_PICTURES_JSON_KEY = "pictures_%d";

    /**
     * Each first-launch flag reads as true while absent and is set to false by the matching
     * didOpen method, so a flag is true only until that method is first called.
     */
    private static final String HOME_PREFS_FIRST_HOME_LAUNCH_KEY = "FirstHomeLaunch";
    private static final String HOME_PREFS_FIRST_WORKFLOW_LAUNCH_KEY = "FirstWorkflowLaunch";
    private static final String HOME_PREFS_FIRST_MAP_LAUNCH_KEY = "FirstMapLaunch";
    private static final String HOME_PREFS_FIRST_TOOLS_LAUNCH_KEY = "FirstToolsLaunch";
    private static final String HOME_PREFS_FIRST_SITE_LAUNCH_KEY = "FirstSiteLaunch";

    /**
     * Favorites and recents share this file under two keys, each holding ids joined with spaces.
     */
    private static final String RECENT_AND_FAVORITES_PREFS_FILE = "RecentAndFavoritesPrefs";
    private static final String RECENT_AND_FAVORITES_PREFS_FAVORITES_KEY = "Favorites";
    private static final String RECENT_AND_FAVORITES_PREFS_RECENT_KEY = "Recents";
    private static final String DIGITAL_GUIDEBOOK_PREFS_FILE = "DigitalGuidebooksSpecificPrefs";
    /**
     * Holds all downloaded guidebook ids, space-joined; the free-only key below holds a subset of
     * ids written only for free guidebooks.
     */
    private static final String DIGITAL_GUIDEBOOKS_DOWNLOADED_KEY = "DigitalGuidebooksDownloaded";
    private static final String DIGITAL_GUIDEBOOKS_FREE_DOWNLOADED_KEY =
            "FreeDigitalGuidebooksDownloaded";
    /**
     * Per-guidebook templates, e.g. guidebook 5 gives "DigitalGuidebookDownloaded_5" for the
     * boolean and "DigitalGuidebookDownloadedDate_5" for the date.
     */
    private static final String DIGITAL_GUIDEBOOK_DOWNLOADED_KEY = "DigitalGuidebookDownloaded_%d";
    private static final String DIGITAL_GUIDEBOOK_DOWNLOADED_DATE_KEY = "DigitalGuidebookDownloadedDate_%d";
    private static final String DONATE_SKU = "donate";
    /**
     * Pattern for guidebook download dates: four-digit year, month and day joined by hyphens.
     * saveLastUpdate uses a different pattern without hyphens.
     */
    private static DateFormat dateStorageFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Gets favorite sites
     * @return List of added sites
     */
    public static List<Integer> getFavoriteSites(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(RECENT_AND_FAVORITES_PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to an empty string when no favorite was ever saved.
        String favoriteSites = prefs.getString(RECENT_AND_FAVORITES_PREFS_FAVORITES_KEY, "");
        // Commas become spaces so the value parses whether the ids were joined with commas or
        // spaces, e.g. "3,7" becomes "3 7".
        favoriteSites = favoriteSites.replaceAll(",", " ");
        // Copied into an ArrayList so the caller gets a list it can modify without touching the
        // parsed set.
        return new ArrayList<>(AndroidUtils.fromStringToIntegers(favoriteSites));
    }

    /**
     * Adds favorite site
     */
    public static void addFavoriteSite(final Context context, final Integer siteId) {
        SharedPreferences prefs =
                context.getSharedPreferences(RECENT_AND_FAVORITES_PREFS_FILE, Context.MODE_PRIVATE);
        String oldFavorites = prefs.getString(RECENT_AND_FAVORITES_PREFS_FAVORITES_KEY, "");
        oldFavorites = oldFavorites.replaceAll(",", " ");
        Set<Integer> siteIds = AndroidUtils.fromStringToIntegers(oldFavorites);
        // The ids are held in a Set, so adding an id that is already a favorite leaves it stored
        // once.
        siteIds.add(siteId);
        // Written back with spaces, which the comma replacement above leaves unchanged on the next
        // read.
        String newFavorites = TextUtils.join(" ", siteIds);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_AND_FAVORITES_PREFS_FAVORITES_KEY, newFavorites);
        // commit writes synchronously, so a getFavoriteSites call right after sees the new value.
        editor.commit();
    }

    /**
     * Removes site from favorites if exists
     */
    public static void removeFavoriteSite(final Context context, final Integer siteId) {
        SharedPreferences prefs =
                context.getSharedPreferences(RECENT_AND_FAVORITES_PREFS_FILE, Context.MODE_PRIVATE);
        String oldFavorites = prefs.getString(RECENT_AND_FAVORITES_PREFS_FAVORITES_KEY, "");
        oldFavorites = oldFavorites.replaceAll(",", " ");
        Set<Integer> siteIds = AndroidUtils.fromStringToIntegers(oldFavorites);
        // Removing an id that is not present leaves the set unchanged, and the same ids are
        // written back.
        siteIds.remove(siteId);
        String newFavorites = TextUtils.join(" ", siteIds);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_AND_FAVORITES_PREFS_FAVORITES_KEY, newFavorites);
        editor.commit();
    }

    /**
     * Gets recent sites
     * @return List of added sites
     */
    public static List<Integer> getRecentSites(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(RECENT_AND_FAVORITES_PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to null, not an empty string, and this value is passed without the comma
        // replacement used for favorites.
        String recentSites = prefs.getString(RECENT_AND_FAVORITES_PREFS_RECENT_KEY, null);

        // Copied into an ArrayList so addRecentSite can insert at an index and trim by position.
        return new ArrayList<>(AndroidUtils.fromStringToIntegers(recentSites));
    }

    private static void saveRecentSites(final Context context, final List<Integer> siteIds) {
        SharedPreferences prefs =
                context.getSharedPreferences(RECENT_AND_FAVORITES_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_AND_FAVORITES_PREFS_RECENT_KEY, TextUtils.join(" ", siteIds));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getRecentSites in the same process already sees the new list.
        editor.apply();
    }

    /**
     * Adds recent site to the top. The goal is to keep most recent sites.
     */
    public static void addRecentSite(final Context context, final Integer siteId) {
        List<Integer> recentSites = getRecentSites(context);
        // An id already in the list is left where it is; it is not moved to the front.
        if(recentSites.contains(siteId)) {
            return;
        }
        // Index 0 holds the newest id, and trimming keeps the front of the list.
        recentSites.add(0, siteId); // Prepend

        // Keep only the top 10 sites
        if(recentSites.size() > CAApplication.MAX_RECENT_SITES_IN_HOME) {
            // When a prepend makes the list one longer than the limit, subList keeps the first
            // MAX_RECENT_SITES_IN_HOME entries and drops the last, oldest one. The view is only
            // read by TextUtils.join.
            recentSites = recentSites.subList(0, CAApplication.MAX_RECENT_SITES_IN_HOME);
        }
        saveRecentSites(context, recentSites);
    }

    /**
     * Removes site from recent sites if exists
     */
    public static void removeRecentSite(final Context context, final Integer siteId) {
        List<Integer> recentSites = getRecentSites(context);
        // siteId is an Integer, so this calls List.remove(Object) and removes the matching id.
        // With an int argument, it would call remove(int) and delete by position instead.
        recentSites.remove(siteId);
        saveRecentSites(context, recentSites);
    }

    /**
     * Gets downloaded digital guidebooks
     * @return List of ids of downloaded digital guidebooks
     */
    public static List<Integer> getDigitalGuidebooksDownloaded(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(DIGITAL_GUIDEBOOK_PREFS_FILE, Context.MODE_PRIVATE);
        // Null when nothing has been downloaded. Ids are added and removed by
        // addDigitalGuidebookDownloaded and removeDigitalGuidebookDownloaded.
        String downloadedGuidebooks = prefs.getString(DIGITAL_GUIDEBOOKS_DOWNLOADED_KEY, null);

        return new ArrayList<>(AndroidUtils.fromStringToIntegers(downloadedGuidebooks));
    }

    /**
     * Counts downloaded free guidebooks
     */
    public static int countFreeDigitalGuidebooksDownloaded(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(DIGITAL_GUIDEBOOK_PREFS_FILE, Context.MODE_PRIVATE);
        String downloadedGuidebooks = prefs.getString(DIGITAL_GUIDEBOOKS_FREE_DOWNLOADED_KEY, null);
        // The count is the size of the parsed id collection. Because add stores each id once,
        // re-downloading a free guidebook does not raise it.
        return AndroidUtils.fromStringToIntegers(downloadedGuidebooks).size();
    }

    /**
     * @param context
     * @return True if digital guidebook has been downloaded
     */
    public static boolean isDigitalGuidebookDownloaded(Context context, DigitalGuidebook guidebook) {
        SharedPreferences prefs =
                context.getSharedPreferences(DIGITAL_GUIDEBOOK_PREFS_FILE, Context.MODE_PRIVATE);
        // Reads the per-id flag set by addDigitalGuidebookDownloaded; it falls back to false once
        // removeDigitalGuidebookDownloaded deletes the key.
        return prefs.getBoolean(String.format(DIGITAL_GUIDEBOOK_DOWNLOADED_KEY,
                guidebook.getId()), false);
    }

    /**
     * Checks that every sector file of a unitary digital guidebook is present on disk.
     * @param context
     * @param digitalGuidebook
     * @return True if digital guidebook needs to be (re)downloaded
     */
    public static boolean needsToBeRedownloaded(Context context, DigitalGuidebook digitalGuidebook)
            throws Exception {
        // Only UNITARY guidebooks are checked on disk; every other type returns false here.
        if(digitalGuidebook.getType() == DigitalGuidebook.Type.UNITARY) {
            // Folder where the sector files of this guidebook are expected.
            File parentDir = new File(ConnectionHelper.getDigitalGuidebookPath(context, digitalGuidebook));

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            SectorContentProvider sectorContentProvider =
                    SectorContentProvider.getInstance(databaseHelper);
            // One file is expected per sector of the guidebook
            for (Sector s : sectorContentProvider
                    .fetchSectorsAndRoutesByDigitalGuidebook(digitalGuidebook).keySet()) {
                // Expected file name is "<guidebookId>_<sectorId>.dat", e.g. guidebook 5 with
                // sector 12 gives "5_12.dat" in parentDir.
                File currentDownloadedTopo = new File(parentDir, String.format("%d_%d.dat",
                        digitalGuidebook.getId(), s.getId()));
                if (!currentDownloadedTopo.exists()) {
                    // Returns on the first missing sector file without checking the rest.
                    return true;
                }
            }
        }
        // Also reached when the guidebook has no sectors, since the loop then never runs.
        return false;
    }

    /**
     * @param context
     * @return Date of effective digital guidebook download
     */
    private static String getDigitalGuidebookDownloadedDate(Context context, DigitalGuidebook guidebook) {
        SharedPreferences prefs =
                context.getSharedPreferences(DIGITAL_GUIDEBOOK_PREFS_FILE, Context.MODE_PRIVATE);
        // Returns the stored date string in dateStorageFormat. It is null if the guidebook was
        // never recorded or was removed.
        return prefs.getString(String.format(DIGITAL_GUIDEBOOK_DOWNLOADED_DATE_KEY,
                guidebook.getId()), null);
    }

    /**
     * Adds downloaded digital guidebook
     * @param guidebook
     */
    public static void addDigitalGuidebookDownloaded(final Context context,
                                                     final DigitalGuidebook guidebook) {
        SharedPreferences prefs =
                context.getSharedPreferences(DIGITAL_GUIDEBOOK_PREFS_FILE, Context.MODE_PRIVATE);
        String oldDownloadedGuidebooks = prefs.getString(DIGITAL_GUIDEBOOKS_DOWNLOADED_KEY, null);
        String oldFreeDownloadedGuidebooks =
                prefs.getString(DIGITAL_GUIDEBOOKS_FREE_DOWNLOADED_KEY, null);
        Set<Integer> downloadedGuidebooks =
                AndroidUtils.fromStringToIntegers(oldDownloadedGuidebooks);
        // Set semantics keep each id once, even if the same guidebook is recorded twice.
        downloadedGuidebooks.add(guidebook.getId());
        String newDownloadedGuidebooks = TextUtils.join(" ", downloadedGuidebooks);
        // For a guidebook that is not free, the old free-list string is written back unchanged. If
        // it was null, putString with null removes the key, so it stays absent.
        String newFreeDownloadedGuidebooks = oldFreeDownloadedGuidebooks;
        if(guidebook.isFree()) {
            Set<Integer> freeDownloadedGuidebooks =
                    AndroidUtils.fromStringToIntegers(oldFreeDownloadedGuidebooks);
            freeDownloadedGuidebooks.add(guidebook.getId());
            newFreeDownloadedGuidebooks = TextUtils.join(" ", freeDownloadedGuidebooks);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DIGITAL_GUIDEBOOKS_DOWNLOADED_KEY, newDownloadedGuidebooks);
        editor.putString(DIGITAL_GUIDEBOOKS_FREE_DOWNLOADED_KEY, newFreeDownloadedGuidebooks);
        // The boolean and date keys are per id, so isDigitalGuidebookDownloaded can check one
        // guidebook without parsing the id list.
        editor.putBoolean(String.format(DIGITAL_GUIDEBOOK_DOWNLOADED_KEY,
                guidebook.getId()), true);
        editor.putString(String.format(DIGITAL_GUIDEBOOK_DOWNLOADED_DATE_KEY,
                guidebook.getId()), dateStorageFormat.format(new Date()));
        // All four edits are committed in one editor, so the list, free list, flag and date are
        // written together.
        editor.commit();
    }

    /**
     * Removes downloaded digital guidebook
     * @param guidebook
     */
    public static void removeDigitalGuidebookDownloaded(final Context context,
                                                        final DigitalGuidebook guidebook) {
        SharedPreferences prefs =
                context.getSharedPreferences(DIGITAL_GUIDEBOOK_PREFS_FILE, Context.MODE_PRIVATE);
        String oldDownloadedGuidebooks = prefs.getString(DIGITAL_GUIDEBOOKS_DOWNLOADED_KEY, null);
        String oldFreeDownloadedGuidebooks =
                prefs.getString(DIGITAL_GUIDEBOOKS_FREE_DOWNLOADED_KEY, null);
        Set<Integer> downloadedGuidebooks =
                AndroidUtils.fromStringToIntegers(oldDownloadedGuidebooks);
        // Removing an id that was never added leaves the list unchanged.
        downloadedGuidebooks.remove(guidebook.getId());
        String newDownloadedGuidebooks = TextUtils.join(" ", downloadedGuidebooks);
        String newFreeDownloadedGuidebooks = oldFreeDownloadedGuidebooks;
        // The free list is only edited for a free guidebook, mirroring
        // addDigitalGuidebookDownloaded, so the free count drops only for ids it added.
        if(guidebook.isFree()) {
            Set<Integer> freeDownloadedGuidebooks =
                    AndroidUtils.fromStringToIntegers(oldFreeDownloadedGuidebooks);
            freeDownloadedGuidebooks.remove(guidebook.getId());
            newFreeDownloadedGuidebooks = TextUtils.join(" ", freeDownloadedGuidebooks);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DIGITAL_GUIDEBOOKS_DOWNLOADED_KEY, newDownloadedGuidebooks);
        editor.putString(DIGITAL_GUIDEBOOKS_FREE_DOWNLOADED_KEY, newFreeDownloadedGuidebooks);
        // Removing the per-id keys makes isDigitalGuidebookDownloaded return false and
        // getDigitalGuidebookDownloadedDate return null for this guidebook.
        editor.remove(String.format(DIGITAL_GUIDEBOOK_DOWNLOADED_KEY, guidebook.getId()));
        editor.remove(String.format(DIGITAL_GUIDEBOOK_DOWNLOADED_DATE_KEY, guidebook.getId()));
        editor.commit();
    }

    /**
     * @return SKU of the donation product
     */
    public static String getDonationSku() {
        return DONATE_SKU;
    }

    /**
     * @return True if user has donated
     */
    public static boolean hasDonated(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to false; only didDonate sets it.
        return prefs.getBoolean(HOME_PREFS_DID_DONATE_KEY, false);
    }

    /**
     * Stores that the user donated.
     */
    public static void didDonate(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HOME_PREFS_DID_DONATE_KEY, true); // Save preference
        editor.commit();
    }

    /**
     * @return Cached donation price if stored
     */
    public static String getDonationPrice(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        // Before cacheDonationPrice is first called, this returns the localized
        // R.string.default_price string.
        return prefs.getString(HOME_PREFS_DONATION_PRICE_KEY,
                context.getString(R.string.default_price));
    }

    /**
     * Saves donation price into preferences.
     */
    public static void cacheDonationPrice(Context context, String price) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Price is kept as a preformatted string and returned as is by getDonationPrice.
        editor.putString(HOME_PREFS_DONATION_PRICE_KEY, price); // Cache value
        editor.commit();
    }

    /**
     * @return Last update date shipped out with the APK file
     */
    public static String getLastBundledUpdate(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        return prefs.getString(HOME_PREFS_LAST_BUNDLED_UPDATE_KEY, null);
    }

    /**
     * Saves the date of the data bundled with the APK.
     */
    public static void saveLastBundledUpdate(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the constant CAApplication.LAST_BUNDLED_UPDATE, not the current date, so
        // getLastBundledUpdate returns that constant once saved.
        editor.putString(HOME_PREFS_LAST_BUNDLED_UPDATE_KEY, CAApplication.LAST_BUNDLED_UPDATE);
        editor.commit();
    }


    /**
     * @return Last update date used in the last App update
     */
    public static String getLastUpdate(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        // Null until saveLastUpdate has run once.
        return prefs.getString(HOME_PREFS_LAST_UPDATE_KEY, null);
    }

    /**
     * Saves date of last update data was loaded into the DB.
     */
    public static void saveLastUpdate(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Digits only with no separators, unlike dateStorageFormat, in the device's default time
        // zone; readers of getLastUpdate must parse with this pattern.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        String today = df.format(new Date());
        editor.putString(HOME_PREFS_LAST_UPDATE_KEY, today);
        editor.commit();
    }

    /**
     * @return ID of last synced (and bundled) something used in the last App update
     */
    public static String getLastBundledSyncId(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        return prefs.getString(HOME_PREFS_LAST_BUNDLED_SYNC_ID_KEY, null);
    }

    /**
     * Saves the sync id bundled with the APK.
     */
    public static void saveLastBundledSyncId(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the constant CAApplication.LAST_BUNDLED_SYNC_ID, so getLastBundledSyncId returns
        // it once this has run.
        editor.putString(HOME_PREFS_LAST_BUNDLED_SYNC_ID_KEY, CAApplication.LAST_BUNDLED_SYNC_ID);
        editor.commit();
    }

    /**
     * @return ID of last synced (downloaded) item
     */
    public static String getLastSyncId(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        // Null until saveLastSyncId stores a value.
        return prefs.getString(HOME_PREFS_LAST_SYNC_ID_KEY, null);
    }

    /**
     * Saves last sync id
     */
    public static void saveLastSyncId(Context context, String syncId) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Passing a null syncId to putString removes the key, so getLastSyncId then returns null
        // again.
        editor.putString(HOME_PREFS_LAST_SYNC_ID_KEY, syncId);
        editor.commit();
    }

    /**
     * Gets cached pictures JSON of a site.
     * @param context
     * @param siteId
     * @return Stored JSON, or null if none
     */
    public static String getPicturesJSON(Context context, Integer siteId) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        // The key is built from the site id, so each site keeps its own cached JSON.
        return prefs.getString(String.format(SITE_PREFS_PICTURES_JSON_KEY, siteId), null);
    }

    /**
     * Saves pictures JSON of a site.
     */
    public static void savePicturesJSON(Context context, Integer siteId, final String json) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Overwrites any earlier JSON for the same site; nothing here removes these entries.
        editor.putString(String.format(SITE_PREFS_PICTURES_JSON_KEY, siteId), json);
        editor.commit();
    }

    /**
     * @return True if first time opening activity, otherwise false
     */
    public static boolean isFirstLaunchOfHome(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to true, so the first call before any didOpenHome reports a first launch.
        return prefs.getBoolean(HOME_PREFS_FIRST_HOME_LAUNCH_KEY, true);
    }

    /**
     * Stores open event for homepage.
     */
    public static void didOpenHome(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // After this commit, isFirstLaunchOfHome returns false from then on.
        editor.putBoolean(HOME_PREFS_FIRST_HOME_LAUNCH_KEY, false); // Save preference
        editor.commit();
    }

    /**
     * @return True if first time opening activity, otherwise false
     */
    public static boolean isFirstLaunchOfWorkflow(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to true until didOpenWorkflow stores false.
        return prefs.getBoolean(HOME_PREFS_FIRST_WORKFLOW_LAUNCH_KEY, true);
    }

    /**
     * Stores open event for workflow.
     */
    public static void didOpenWorkflow(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HOME_PREFS_FIRST_WORKFLOW_LAUNCH_KEY, false); // Save preference
        editor.commit();
    }

    /**
     * @return True if first time opening activity, otherwise false
     */
    public static boolean isFirstLaunchOfMap(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to true until didOpenMap stores false.
        return prefs.getBoolean(HOME_PREFS_FIRST_MAP_LAUNCH_KEY, true);
    }

    /**
     * Stores open event for maps.
     */
    public static void didOpenMap(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HOME_PREFS_FIRST_MAP_LAUNCH_KEY, false); // Save preference
        editor.commit();
    }

    /**
     * @return True if first time opening activity, otherwise false
     */
    public static boolean isFirstLaunchOfTools(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to true until didOpenTools stores false.
        return prefs.getBoolean(HOME_PREFS_FIRST_TOOLS_LAUNCH_KEY, true);
    }

    /**
     * Stores open event for tools.
     */
    public static void didOpenTools(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HOME_PREFS_FIRST_TOOLS_LAUNCH_KEY, false); // Save preference
        editor.commit();
    }

    /**
     * @return True if first time opening activity, otherwise false
     */
    public static boolean isFirstLaunchOfSite(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to true until didOpenSite stores false.
        return prefs.getBoolean(HOME_PREFS_FIRST_SITE_LAUNCH_KEY, true);
    }

    /**
     * Stores open event for site.
     */
    public static void didOpenSite(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(HOME_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // After this commit, isFirstLaunchOfSite returns false from then on.
        editor.putBoolean(HOME_PREFS_FIRST_SITE_LAUNCH_KEY, false); // Save preference
        editor.commit();
    }
}
