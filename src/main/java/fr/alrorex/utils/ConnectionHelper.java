package fr.alrorex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import fr.alrorex.enums.StorageStateEnum;
import fr.alrorex.interfaces.AsyncTaskProgressCallback;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Sector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access point for most of the web services.
 */
public abstract class ConnectionHelper<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>  {

    /** The Constant LOG_TAG. */
    private static final String TAG = ConnectionHelper.class.getCanonicalName();

    public static final String BASE_URI = System.getProperty("fr.alrorex.server", "https://topo-service.example/");

    public static final String WS_BASE_URI = BASE_URI + "WS/";

    /** Sites related URLs. */
    private final static String SITES_SYNC_URI = WS_BASE_URI + "InfoDetailsV11.php?lastId=%s";
    private final static String SITES_FULLSYNC_URI = WS_BASE_URI + "InfoDetailsV11.php";
    private final static String SITE_WEATHER_URI = WS_BASE_URI + "GetMeteoBySite.php?idsite=%d&unit=%s&lang=%s";
    private final static String SITE_GALLERY_THUMBNAIL_LIST_URI = WS_BASE_URI + "listeMiniaturesV12.php?id=%d&iplangue=%s&ver=%s&device=%s";
    private final static String SITE_GALLERY_THUMBNAIL_URI = BASE_URI + "photosite/%d/miniature/%s";
    private final static String SITE_GALLERY_SLIDESHOW_URI = BASE_URI + "photosite/%d/big/%s";

    /** Guidebooks related URLs. */
    private final static String GUIDEBOOK_THUMBNAIL_URI = BASE_URI + "photo_topo_couv/resized/%s";

    /** Digital Guidebooks Synchronization URLs. */
    private final static String DIGITAL_GUIDEBOOKS_LIST_SYNC_URI = WS_BASE_URI + "toposNumDetailsV15.php?lastDate=%s&preprod=%d";
    private final static String DIGITAL_GUIDEBOOKS_LIST_FULLSYNC = WS_BASE_URI + "toposNumDetailsV15.php?preprod=%d";
    private final static String DIGITAL_GUIDEBOOKS_LIST_BASE_URI = WS_BASE_URI + "toposNumDetailsV15.php";

    private final static String DIGITAL_GUIDEBOOK_SYNC_URI = WS_BASE_URI + "secteursEtVoiesV14.php?id=%s";
    private final static String DIGITAL_GUIDEBOOK_THUMBNAIL_URI = BASE_URI + "topos_num/thumbs/%d.jpg";
    private final static String DIGITAL_GUIDEBOOK_DOWNLOAD_URI = WS_BASE_URI + "deliverTopoNumV11.php";
    private final static String DIGITAL_GUIDEBOOK_DOWNLOAD_PARAM_ID_STORE = "idStore";
    private final static String DIGITAL_GUIDEBOOK_DOWNLOAD_PARAM_PURCHASE_DATA = "purchase_data";
    private final static String DIGITAL_GUIDEBOOK_DOWNLOAD_PARAM_PURCHASE_SIGNATURE = "purchase_signature";
    private final static String DIGITAL_GUIDEBOOK_DOWNLOAD_FREE_URI = WS_BASE_URI + "deliverFreeTopoNumV11.php?topoId=%d";

    /** JSON Keys. */
    private final static String DIGITAL_GUIDEBOOK_SYNC_SECTORS_KEY = "secteurs";
    private final static String DIGITAL_GUIDEBOOK_SYNC_ROUTES_KEY = "voies";
    private final static String SYNC_UPDATED_SITES_KEY = "updatedSites";
    private final static String SYNC_UPDATED_GUIDEBOOKS_KEY = "updatedTopos";
    private final static String GALLERY_THUMBNAIL_NAME_KEY = "nom_photo";
    private final static String SLIDESHOW_NAME_KEY = "nom_photo";
    private final static String SLIDESHOW_COMMENT_KEY = "commentaire";

    /** Digital Guidebook local cash paths. */
    private final static String DIGITAL_GUIDEBOOK_PICTURE_PATH = "%d.jpg";
    /**
     * Sector files are named from the guidebook id and the sector id. For example, guidebook 12
     * and sector 3 give "12_3.ocx" for the background and "12_3.dat" for the vectors.
     */
    private final static String DIGITAL_GUIDEBOOK_SECTOR_BACKGROUND_PATH = "%d_%d.ocx";
    private final static String DIGITAL_GUIDEBOOK_SECTOR_VECTORS_PATH = "%d_%d.dat";
    /**
     * The sector thumbnail name uses only the sector id. Two guidebooks in the same folder would
     * therefore share the file name for equal sector ids.
     */
    private final static String DIGITAL_GUIDEBOOK_SECTOR_THUMBNAIL_PATH = "secteur_%d.jpg";
    private final static String DIGITAL_GUIDEBOOK_LEGEND_FR_PATH = "caption_%d_fr.png";
    private final static String DIGITAL_GUIDEBOOK_LEGEND_EN_PATH = "caption_%d_en.png";
    private final static String DIGITAL_GUIDEBOOK_ACCESS_PATH = "access_%d.jpg";
    /**
     * This is the maximum number of store id characters used in the decrypt key. See
     * getDecryptKey.
     */
    private final static int KEY_MAX_LENGTH = 27;

    /** Storage Available/Mounted/Writable Checks */
    private StorageStateEnum mStorageState = StorageStateEnum.UNAVAILABLE;

    /**
     * Gets the web service URL to retrieve weather forecast for site with given id.
     *
     * @param id the id of the site to get weather forecast for.
     * @param unit the measurement unit used.
     * @param lng the language to use for date.
     * @return the site weather url
     */
    public static URL getSiteWeatherForecastURL(int id, String unit, String lng) {
        // The method returns null if the URL cannot be built. Unit and language are inserted as
        // given, without encoding.
        URL url = null;
        try {
            String stringUrl = String.format(SITE_WEATHER_URI, id, unit, lng);
            url = new URL(stringUrl);
        } catch (MalformedURLException e) {
            Log.e(TAG, "Failed to generate weather forecast URL for site with site id: " + id, e);
        }

        return url;
    }

    /**
     * Gets the web service URL to synchronize the local sites cash
     * with remote server.
     *
     * @param lastSyncDate the last time local cash has been synchronized.
     * @return the sites synchronization URL
     */
    public static URL getSitesSynchronizationURL(String lastSyncDate) {
        URL url = null;
        try {
            // The date is URL-encoded. A null date makes URLEncoder throw, which is caught here,
            // so the method returns null.
            String stringUrl = String.format(SITES_SYNC_URI, encode(lastSyncDate));
            url = new URL(stringUrl);
        } catch (Exception e) {
            Log.e(TAG, "Failed to generate Sites Sync URL", e);
        }
        return url;
    }

    /**
     * Gets the web service URL to synchronize the local digital guidebooks cash
     * with remote server.
     *
     * @param lastSyncDate the last time local cash has been synchronized.
     * @return the digital guidebooks synchronization URL
     */
    public static URL getDigitalGuidebooksSynchronizationURL(String lastSyncDate) {
        URL url = null;
        try {
            // A null date asks for a full sync. The preprod flag is always 0 here. Unlike the
            // sites sync, the date is inserted without URL encoding.
            String stringUrl = (lastSyncDate != null) ? String.format(DIGITAL_GUIDEBOOKS_LIST_SYNC_URI, lastSyncDate, 0)
                                                      : String.format(DIGITAL_GUIDEBOOKS_LIST_FULLSYNC, 0);
            url = new URL(stringUrl);
        } catch (Exception e) {
            Log.e(TAG, "Failed to generate Digital Guidebooks Sync URL", e);
        }
        return url;
    }


    /**
     * Gets the web service URL to synchronize the local given digital guidebook data (from the list) cash
     * with remote server.
     *
     * @param guidebook the online digital guidebook to get sync URL for.
     * @return the digital guidebook synchronization URL
     */
    public static URL getDigitalGuidebookSynchronizationURL(DigitalGuidebook guidebook) {
        URL url = null;
        try {
            // The sync URL takes the store id, not the numeric id, which the free download URL
            // uses.
            String stringUrl = String.format(DIGITAL_GUIDEBOOK_SYNC_URI, guidebook.getStoreId());
            url = new URL(stringUrl);
        } catch (Exception e) {
            Log.e(TAG, "Failed to generate Digital Guidebook Sync URL", e);
        }
        return url;
    }


    /**
     * Gets the web service URL to download the free preview of a digital guidebook.
     *
     * @param guidebook the guidebook to to get free preview URL for.
     * @return the digital guidebook free download URL.
     */
    public static URL getDigitalGuidebookDownloadFreeURL(DigitalGuidebook guidebook) {
        URL url = null;
        try {
            // The numeric guidebook id fills the %d placeholder, so a getId that does not return a
            // number would throw IllegalFormatException. That exception is caught and gives null.
            String stringUrl = String.format(DIGITAL_GUIDEBOOK_DOWNLOAD_FREE_URI, guidebook.getId());
            url = new URL(stringUrl);
        } catch (Exception e) {
            Log.e(TAG, "Failed to generate free Digital Guidebook Download URL", e);
        }
        return url;
    }

    /**
     * Gets the web service URL to download a digital guidebook.
     *
     * @return the digital guidebook download URL.
     */
    public static URL getDigitalGuidebookDownloadURL() {
        URL url = null;
        try {
            url = new URL(DIGITAL_GUIDEBOOK_DOWNLOAD_URI);
        } catch (Exception e) {
            Log.e(TAG, "Failed to generate Digital Guidebook Download URL : " + DIGITAL_GUIDEBOOK_DOWNLOAD_URI, e);
        }
        return url;
    }

    /**
     * Gets the web service data to download a digital guidebook.
     *
     * @param guidebook the guidebook to get download data for.
     * @return the digital guidebook download data.
     */
    public static Map<String, String> getDigitalGuidebookDownloadParams(DigitalGuidebook guidebook) {
        Map<String, String> params = new HashMap<String, String>();

        // The store id parameter is always present and is the guidebook's Android in-app billing
        // SKU.
        params.put(DIGITAL_GUIDEBOOK_DOWNLOAD_PARAM_ID_STORE, guidebook.getAndroidIabSku());

        // Purchase data and signature are sent only when they are non-empty, so a request without
        // them carries only the store id.
        if (!TextUtils.isEmpty(guidebook.getPurchaseData())) {
            params.put(DIGITAL_GUIDEBOOK_DOWNLOAD_PARAM_PURCHASE_DATA, guidebook.getPurchaseData());
        }

        if (!TextUtils.isEmpty(guidebook.getPurchaseSignature())) {
            params.put(DIGITAL_GUIDEBOOK_DOWNLOAD_PARAM_PURCHASE_SIGNATURE, guidebook.getPurchaseSignature());
        }

        return params;
    }

    /**
     * Gets the web service URL to fully synchronize the local sites cash
     * with remote server.
     *
     * @return the sites full synchronization URL
     */
    public static URL getSitesFullSynchronizationURL() {
        URL url = null;
        try {
            url = new URL(SITES_FULLSYNC_URI);
        } catch (Exception e) {
            Log.e(TAG, "Failed to generate Sites Full Sync URL", e);
        }
        return url;
    }

    /**
     * Gets the web service URL to fully synchronize the local digital guidebook cash
     * with remote server.
     *
     * @return the digital guidebook full synchronization URL
     */
    public static URL getDigitalGuidebooksFullSynchronizationURL() {
        // This delegates with a null date, which selects the full-sync URL.
        return getDigitalGuidebooksSynchronizationURL(null);
    }

    /**
     * Gets the web service URL to get gallery thumbnails list for site with given id in
     * right language, screen size and application version.
     *
     * @param id the id of the site to get gallery thumbnails list for.
     * @param language the language to use for date.
     * @param version the application version used.
     * @param screenSize the device screen size.
     * @return the site gallery thumbnail list url.
     * @throws MalformedURLException the malformed url exception
     * @throws UnsupportedEncodingException the unsupported encoding exception
     */
    public static URL getSiteGalleryThumbnailListURL(Integer id, String language, String version, String screenSize) throws MalformedURLException, UnsupportedEncodingException {

        // The screen size is prefixed with "Android " before encoding. For example, "large" is
        // sent as "Android%20large".
        String url = String.format(SITE_GALLERY_THUMBNAIL_LIST_URI, id, encode(language), encode(version), encode("Android " + screenSize));

        return new URL(url);
    }

    /**
     * Gets the web service URL to get the gallery thumbnail
     * for site with given id and thumbnail data included in the
     * given json.
     *
     * @param siteId the id of the site to get thumbnail for.
     * @param json the json data containing the thumbnail name.
     * @return the site thumbnail url.
     * @throws UnsupportedEncodingException the unsupported encoding exception
     * @throws JSONException the JSON exception
     */
    public static String getSiteGalleryThumbnailURL(Integer siteId, JSONObject json) throws UnsupportedEncodingException, JSONException {
        // This returns a String, not a URL. The photo name is encoded, but the rest of the
        // template is used as is.
        return String.format(SITE_GALLERY_THUMBNAIL_URI, siteId, encode(json.getString(GALLERY_THUMBNAIL_NAME_KEY)));
    }

    /**
     * Gets the site gallery thumbnail name for the given json.
     *
     * @param json the json data containing the thumbnail name.
     * @return the site thumbnail name.
     * @throws JSONException the JSON exception
     */
    public static String getSiteGalleryThumbnailName(JSONObject json) throws JSONException {
        // This gives the raw, unencoded name, for example to use as a local key. getString throws
        // JSONException when the key is missing.
        return json.getString(GALLERY_THUMBNAIL_NAME_KEY);
    }

    /**
     * Gets the web service URL to get the gallery slideshow image
     * for site with given id and slideshow data included in the
     * given json.
     *
     * @param siteId the id of the site to get thumbnail for.
     * @param json the json data containing the slideshow image name.
     * @return the site slideshow url.
     * @throws MalformedURLException the malformed url exception
     * @throws UnsupportedEncodingException the unsupported encoding exception
     * @throws JSONException the JSON exception
     */
    public static URL getSiteGallerySlideshowURL(Integer siteId, JSONObject json) throws MalformedURLException, UnsupportedEncodingException, JSONException {
        String stringUrl = String.format(SITE_GALLERY_SLIDESHOW_URI, siteId, encode(json.getString(SLIDESHOW_NAME_KEY)));

        return new URL(stringUrl);
    }

    /**
     * Gets the gallery slideshow image comment contained in the
     * given json.
     *
     * @param json the json data containing the slideshow image comment.
     * @return the slideshow image comment.
     * @throws JSONException the JSON exception
     */
    public static String getSiteGallerySlideshowComment(JSONObject json) throws JSONException {
        return json.getString(SLIDESHOW_COMMENT_KEY);
    }

    /**
     * Gets the guidebook thumbnail URL using the given photo name.
     *
     * @param photoName the guidebook image name.
     * @return the guidebook thumbnail URL.
     * @throws UnsupportedEncodingException the unsupported encoding exception
     */
    public static String getGuidebookThumbnailURL(String photoName) throws UnsupportedEncodingException {
        return String.format(GUIDEBOOK_THUMBNAIL_URI, encode(photoName));
    }

    /**
     * Gets the web service URL to get the cover thumbnail
     * for Digital Guidebook with given Id.
     *
     * @param topoId the id of the guidebook to get thumbnail for.
     * @return the cover thumbnail url.
     */
    public static String getDigitalGuidebookThumbnailUrl(int topoId) {
        return String.format(DIGITAL_GUIDEBOOK_THUMBNAIL_URI, topoId);
    }

    /**
     * Gets the digital guidebook path.
     *
     * @param cx the current context, used to check if on cash or external storage.
     * @param guidebook the guidebook to get path of.
     * @return the digital guidebook path.
     */
    public static String getDigitalGuidebookPath(Context cx, DigitalGuidebook guidebook) {
        // The folder depends on where the guidebook picture is. If that picture exists in the
        // external cache dir, every per-guidebook file path is resolved there. Otherwise the
        // external files dir is used.
        if (new File(cx.getExternalCacheDir(), String.format(DIGITAL_GUIDEBOOK_PICTURE_PATH, guidebook.getId())).exists()) {
            return cx.getExternalCacheDir().getAbsolutePath();
        } else {
            return cx.getExternalFilesDir(null).getAbsolutePath();
        }
    }

    /**
     * Gets the digital guidebook local file for associated picture (used in cover and small thumbnail).
     *
     * @param cx the application context.
     * @param guidebook the guidebook to get picture path of.
     * @return the digital guidebook picture filename.
     * @throws MalformedURLException the malformed url exception
     * @throws UnsupportedEncodingException the unsupported encoding exception
     */
    public static String getDigitalGuidebookPicturePath(Context cx, DigitalGuidebook guidebook) throws MalformedURLException, UnsupportedEncodingException {
        return FilenameUtils.concat(getDigitalGuidebookPath(cx, guidebook),
                String.format(DIGITAL_GUIDEBOOK_PICTURE_PATH, guidebook.getId()));
    }

    /**
     * Gets the digital guidebook local file for the encrypted background of the given sector.
     *
     * @param cx the application context.
     * @param guidebook the guidebook to get sector background path of.
     * @param sector the sector to get background from.
     * @return the digital guidebook sector background filename.
     * @throws MalformedURLException the malformed url exception
     * @throws UnsupportedEncodingException the unsupported encoding exception
     */
    public static String getDigitalGuidebookSectorBackgroundPath(Context cx, DigitalGuidebook guidebook, Sector sector) throws MalformedURLException, UnsupportedEncodingException {
        return FilenameUtils.concat(getDigitalGuidebookPath(cx, guidebook),
                String.format(DIGITAL_GUIDEBOOK_SECTOR_BACKGROUND_PATH, guidebook.getId(), sector.getId()));
    }

    /**
     * Gets the digital guidebook decrypt key.
     *
     * @param guidebook the digital guidebook to get key from.
     * @return the digital guidebook decrypt key.
     */
    public static String getDecryptKey(DigitalGuidebook guidebook) {
        // The key is the store id cut to at most KEY_MAX_LENGTH characters. For example, a
        // 40-character store id gives its first 27 characters, while a 10-character id is used
        // whole. The background and any other file sharing this key must have been encrypted with
        // the same truncation.
        return guidebook.getStoreId().substring(0, Math.min(guidebook.getStoreId().length(), KEY_MAX_LENGTH));
    }

    /**
     * Gets the decrypted digital guidebook sector background image.
     *
     * @param cx the current context, used to check if on cash or external storage.
     * @param guidebook the guidebook to get picture of.
     * @param sector the sector to get background image from.
     * @return the sector background bitmap, null if decryption failed.
     * @throws IOException if the background file cannot be read.
     */
    public static Bitmap getDigitalGuidebookSectorBackground(Context cx, DigitalGuidebook guidebook, Sector sector) throws IOException {
        byte[] bgSectEncrypted = FileUtils.readFileToByteArray(new File(getDigitalGuidebookSectorBackgroundPath(cx, guidebook, sector)));
        // The background is decrypted with the "img" prefix placed before the truncated key. If
        // decrypt gives null, no bitmap is decoded and the method returns null instead of
        // throwing.
        byte[] bgSect = AndroidUtils.decrypt(bgSectEncrypted, "img" + getDecryptKey(guidebook));

        Bitmap bgSectBitmap = null;
        if (bgSect != null) {
            // decodeByteArray itself returns null when the decrypted bytes are not a decodable
            // image, so callers must handle a null bitmap from either step.
            bgSectBitmap = BitmapFactory.decodeByteArray(bgSect, 0, bgSect.length);
        }

        return bgSectBitmap;
    }

    /**
     * Gets the digital guidebook local file for associated sector vectors.
     *
     * @param cx the current context, used to check if on cash or external storage.
     * @param guidebook the guidebook to get sector vectors path of.
     * @param sector the sector to get vectors path of.
     * @return the digital guidebook sector vectors filename.
     * @throws MalformedURLException the malformed url exception
     */
    public static String getDigitalGuidebookSectorVectorsPath(Context cx, DigitalGuidebook guidebook, Sector sector) throws MalformedURLException {
        return FilenameUtils.concat(getDigitalGuidebookPath(cx, guidebook),
                String.format(DIGITAL_GUIDEBOOK_SECTOR_VECTORS_PATH, guidebook.getId(), sector.getId()));
    }


    /**
     * Gets the digital guidebook local thumbnail image file name for the given sector.
     *
     * @param cx the current context, used to check if on cash or external storage.
     * @param guidebook the guidebook to get associated sector thumbnail path from.
     * @param sector the sector to get thumbnail path from.
     * @return the digital guidebook sector thumbnail filename.
     */
    public static String getDigitalGuidebookSectorThumbnailPath(Context cx, DigitalGuidebook guidebook, Sector sector) throws MalformedURLException {
        return FilenameUtils.concat(getDigitalGuidebookPath(cx, guidebook),
                String.format(DIGITAL_GUIDEBOOK_SECTOR_THUMBNAIL_PATH, sector.getId()));
    }

    /**
     * Gets the digital guidebook local caption file (french legend) for associated sector vectors.
     *
     * @param cx the current context, used to check if on cash or external storage.
     * @param guidebook the guidebook to get sector vectors path of.
     * @return the digital guidebook french legend filename.
     * @throws MalformedURLException the malformed url exception
     */
    public static String getDigitalGuidebookLegendFRPath(Context cx, DigitalGuidebook guidebook) throws MalformedURLException {
        return FilenameUtils.concat(getDigitalGuidebookPath(cx, guidebook),
                String.format(DIGITAL_GUIDEBOOK_LEGEND_FR_PATH, guidebook.getId()));
    }

    /**
     * Gets the digital guidebook local caption file (english legend) for associated sector vectors.
     *
     * @param cx the current context, used to check if on cash or external storage.
     * @param guidebook the guidebook to get sector vectors path of.
     * @return the digital guidebook english legend filename.
     * @throws MalformedURLException the malformed url exception
     */
    public static String getDigitalGuidebookLegendENPath(Context cx, DigitalGuidebook guidebook) throws MalformedURLException {
        return FilenameUtils.concat(getDigitalGuidebookPath(cx, guidebook),
                String.format(DIGITAL_GUIDEBOOK_LEGEND_EN_PATH, guidebook.getId()));
    }

    /**
     * Gets the digital guidebook local caption file (access picture) for associated sector vectors.
     *
     * @param cx the current context, used to check if on cash or external storage.
     * @param guidebook the guidebook to get sector vectors path of.
     * @return the digital guidebook access picture filename.
     * @throws MalformedURLException the malformed url exception
     */
    public static String getDigitalGuidebookAccessPath(Context cx, DigitalGuidebook guidebook) throws MalformedURLException {
        return FilenameUtils.concat(getDigitalGuidebookPath(cx, guidebook),
                String.format(DIGITAL_GUIDEBOOK_ACCESS_PATH, guidebook.getId()));
    }

    /**
     * Encode given string for URL usage.
     *
     * @param value the string to encode.
     * @return the encoded string.
     * @throws UnsupportedEncodingException the unsupported encoding exception
     */
    private static String encode(String value) throws UnsupportedEncodingException {
        // URLEncoder produces form encoding, which writes spaces as '+'. The replace turns them
        // into %20 so names work inside a path or query. For example, "my photo.jpg" becomes
        // "my%20photo.jpg". A literal '+' in the input is already "%2B" before the replace, so it
        // is not affected.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    /**
     * Gets the json data from URL.
     *
     * @param asyncTaskCallback the progress callback.
     * @param url the URL to get json from.
     * @return the JSON data
     */
    protected String getJsonDataFromURL(AsyncTaskProgressCallback asyncTaskCallback, URL url) {
        String json = null;
        BufferedInputStream in = null;
        HttpURLConnection urlConnection = null;

        //Sets the authenticator that will be used by HttpURLConnection when the server requires authentication.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("<ws-user>", "<ws-password>".toCharArray());
            }
        });

        try {

            // A value of -1 stands for an unknown length until the server reports one.
            int contentLength = -1;
            Log.d(TAG, "Sending GET request for JSON to: " + url.toString());

            urlConnection = (HttpURLConnection) url.openConnection();
            // The User-Agent sent depends on whether the URL path contains "android".
            if (url.getPath().contains("android")) {
                urlConnection.addRequestProperty("User-Agent", "TopoApp/A2");
            } else {
                urlConnection.addRequestProperty("User-Agent", "TopoApp/2");
            }
            // Caching is turned off so every sync request reaches the server.
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            // this will be useful to display download percentage
            contentLength = urlConnection.getContentLength();

            // download the file
            in = new BufferedInputStream(urlConnection.getInputStream());

            // bytes are decoded at the end so multi-byte characters split across reads stay intact
            ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int read = 0;
            int bytesTransfered = 0;

            // A first progress report is sent with 0 bytes, before any data arrives.
            if (asyncTaskCallback != null) {
                asyncTaskCallback.asyncTaskProgress(AndroidUtils.computeProgress(bytesTransfered, contentLength));
            }
            // Reading stops early once the task is cancelled. Whatever bytes were already read are
            // still decoded below and returned.
            while ((read = in.read(buffer)) != -1 && !isCancelled()){
                if (asyncTaskCallback != null) {
                    // Bytes are counted only when a callback exists, because the count is used
                    // only for progress.
                    bytesTransfered += read;
                    asyncTaskCallback.asyncTaskProgress(AndroidUtils.computeProgress(bytesTransfered, contentLength));
                }

                jsonBytes.write(buffer, 0, read);
            }

            // Bytes are decoded only once the stream is done, so a UTF-8 character split across
            // two 1024-byte reads is rebuilt correctly.
            json = jsonBytes.toString("UTF-8");

        } catch (Exception e) {
            Log.e(TAG, String.format("Call to %s for JSON data has failed.", url.toString()), e);
        } finally {
            if (in != null) {
                try {
                    // close the inputstream when reading finished or cancelled
                    in.close();
                } catch (Exception e) {
                    // do nothing, even if close has failed, don't worry
                }
            }
            if (urlConnection != null) {
                //clean up
                urlConnection.disconnect();
            }
        }

        return json;
    }

    /**
     * Downloads the given URL to given path.
     *
     * @param asyncTaskCallback the progress callback.
     * @param url the URL to download.
     * @param toPath the path to download file to.
     * @return true if successful, false else.
     */
    protected boolean downloadFileFromURL(Context cx, AsyncTaskProgressCallback asyncTaskCallback, URL url, String toPath) {
        return downloadFileFromURL(cx, asyncTaskCallback, url, toPath, null);
    }

    /**
     * Downloads the given URL to given path.
     * A file already present with the reported length is kept and counts as a success.
     *
     * @param asyncTaskCallback the progress callback.
     * @param url the URL to download.
     * @param toPath the path to download file to.
     * @return true if successful, false else.
     */
    protected boolean downloadFileFromURL(Context cx, AsyncTaskProgressCallback asyncTaskCallback, URL url, String toPath, Map<String, String> post) {

        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        HttpURLConnection urlConnection = null;
        boolean isDownloadSuccessful = false;

        //Sets the authenticator that will be used by HttpURLConnection when the server requires authentication.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("<ws-user>", "<ws-password>".toCharArray());
            }
        });

        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoInput(true);
            // A null map means a plain GET. A non-null map, even an empty one, switches to POST
            // with a form-encoded UTF-8 body.
            if (post != null) {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                String postData = getPostDataString(post);
                Log.d(TAG, "POST data keys: " + post.keySet());
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postData);
                writer.flush();
                writer.close();
                os.close();
            }

            // Asking for the response code is what sends the request and reads the status. Any
            // POST body must therefore be fully written before this point. A cancelled task or a
            // non-200 status returns false, and the finally block still disconnects.
            if (isCancelled() || urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int contentLength = urlConnection.getContentLength();

            File downloadedFile = new File(toPath);

            // An existing file whose size equals the reported length is not downloaded again, and
            // the call still counts as a success. For example, a 2048-byte file with
            // Content-Length 2048 is kept. When the length is -1, no file size can match, so the
            // body is always written.
            if (!downloadedFile.exists() || downloadedFile.length() != contentLength) {

                Log.d(TAG, "downloadFileFromURL " + url + " toPath " + toPath);

                // download the file
                in = new BufferedInputStream(urlConnection.getInputStream());

                float progressValue = 0;

                out = new BufferedOutputStream(new FileOutputStream(toPath), 1024);
                byte data[] = new byte[1024];
                int count;
                // The loop ends only at end of stream, which read signals with -1. Unlike the JSON
                // reader, it does not check isCancelled between chunks.
                while ((count = in.read(data, 0, 1024)) >= 0){
                    progressValue += count;
                    out.write(data, 0, count);

                    if (asyncTaskCallback != null && contentLength > 0) {
                        // Progress is the percentage of the reported length. For example, 512 of
                        // 2048 bytes gives 25. With no reported length no progress is sent.
                        asyncTaskCallback.asyncTaskProgress((int) ((progressValue / contentLength) * 100));
                    }
                }
            }
            isDownloadSuccessful = true;

        } catch (InterruptedIOException e) {
            Log.w(TAG, "Get file interrupted for URL " + url.toString());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get file for URL " + url.toString(), e);
        } finally {
            // The output stream is closed first so buffered bytes are flushed to the file before
            // the connection is torn down.
            if (out != null) {
                try {
                    // close the outputstream when finished or cancelled
                    out.close();
                } catch (Exception e) {
                    // do nothing, even if close has failed, don't worry
                }
            }
            if (in != null) {
                try {
                    // close the inputstream when download file finished or cancel
                    in.close();
                } catch (Exception e) {
                    // do nothing, even if close has failed, don't worry
                }
            }

            if (urlConnection != null) {
                //clean up
                urlConnection.disconnect();
            }
        }

        return isDownloadSuccessful;
    }

    /**
     * Builds key=value pairs joined by '&', with both key and value form-encoded in UTF-8. Pair
     * order follows the map's iteration order. An empty map gives an empty string.
     */
    private String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException{
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }


    /**
     * Sets the storage state.
     *
     * @param storageState the new storage state
     */
    public void setStorageState(StorageStateEnum storageState) {
        this.mStorageState = storageState;
    }

    /**
     * Gets the storage state.
     *
     * @return the storage state
     */
    public StorageStateEnum getStorageState() {
        return mStorageState;
    }

    /**
     * Gets the updated Site array from given JSON data if not null.
     *
     * @param json the JSON data
     * @return json array of Sites, null if no data has been set
     */
    public static JSONArray getUpdatedSites(JSONObject json) {
        // optJSONArray gives null when the key is missing or its value is not an array. Callers
        // must check for null.
        return json.optJSONArray(SYNC_UPDATED_SITES_KEY);
    }

    /**
     * Gets the updated guidebook array from given JSON data if not null.
     *
     * @param json the JSON data
     * @return json array of guidebooks, null if no data has been set
     */
    public static JSONArray getUpdatedGuidebooks(JSONObject json) {
        return json.optJSONArray(SYNC_UPDATED_GUIDEBOOKS_KEY);
    }

    /**
     * Gets the updated sector array from given JSON data if not null.
     *
     * @param json the JSON data
     * @return json array of sectors, null if no data has been set
     */
    public static JSONArray getDigitalGuidebookSyncSectors(JSONObject json) {
        return json.optJSONArray(DIGITAL_GUIDEBOOK_SYNC_SECTORS_KEY);
    }

    /**
     * Gets the updated routes array from given JSON data if not null.
     *
     * @param json the JSON data
     * @return json array of routes, null if no data has been set
     */
    public static JSONArray getDigitalGuidebookSyncRoutes(JSONObject json) {
        return json.optJSONArray(DIGITAL_GUIDEBOOK_SYNC_ROUTES_KEY);
    }
}
