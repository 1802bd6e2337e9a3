/*
 * Holds one sector record and converts it between web-service JSON, a database row and
 * ContentValues under the same column names. getRoutesBySectors reads a cursor in which each row
 * carries both sector and route columns and groups the routes under their sector. Equality and
 * hashing use the id, name, guidebook and order together. Natural ordering is by name, and
 * sortByOrder orders a copy by the order field.
 */
package fr.alrorex.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.text.Collator;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Sector implements Serializable, Comparable<Sector> {

    public static final String SECTOR_TABLE_NAME = "CA_DIGITAL_GUIDEBOOK_SECTOR";
    /**
     * Fixed so that serialized Sector instances stay readable by this class.
     */
    private static final long serialVersionUID = -8929031474449167513L;
    public static final String SECTOR_ID = "ca_sector_id";
    public static final String SECTOR_NAME = "ca_sector_name";
    public static final String SECTOR_DESCRIPTION_FR = "ca_sector_description_fr";
    public static final String SECTOR_DESCRIPTION_EN = "ca_sector_description_en";
    /**
     * Holds the integer the web service sends as id_topo.
     */
    public static final String SECTOR_GUIDEBOOK = "ca_sector_guidebook";
    public static final String SECTOR_ORDER = "ca_sector_order";

    // WebService data fields
    private static final String WS_ID = "id";
    private static final String WS_NAME = "nom";
    private static final String WS_DESCRIPTION_FR = "desc_fr";
    private static final String WS_DESCRIPTION_EN = "desc_en";
    private static final String WS_GUIDEBOOK = "id_topo";
    private static final String WS_ORDER = "ordre";

    private int _id;
    private String mName;
    private String mDescriptionFr;
    private String mDescriptionEn;
    private int mGuidebook;
    private int mOrder;

    public Sector(int id, String name, String descriptionFr, String descriptionEn,
                  int guidebook, int order) {
        this._id = id;
        this.mName = name;
        this.mDescriptionFr = descriptionFr;
        this.mDescriptionEn = descriptionEn;
        this.mGuidebook = guidebook;
        this.mOrder = order;
    }

    /**
     * Requires the cursor to be positioned on a row containing all sector columns; a missing
     * column throws IllegalArgumentException before any field is set.
     */
    public Sector(Cursor cursor) throws ParseException {

        // Get column indexes
        int idColumn = cursor.getColumnIndexOrThrow(SECTOR_ID);
        int nameColumn = cursor.getColumnIndexOrThrow(SECTOR_NAME);
        int descriptionFrColumn = cursor.getColumnIndexOrThrow(SECTOR_DESCRIPTION_FR);
        int descriptionEnColumn = cursor.getColumnIndexOrThrow(SECTOR_DESCRIPTION_EN);
        int guidebookColumn = cursor.getColumnIndexOrThrow(SECTOR_GUIDEBOOK);
        int orderColumn = cursor.getColumnIndexOrThrow(SECTOR_ORDER);

        // Set values
        this._id = cursor.getInt(idColumn);
        this.mName = cursor.getString(nameColumn);
        this.mDescriptionFr = cursor.getString(descriptionFrColumn);
        this.mDescriptionEn = cursor.getString(descriptionEnColumn);
        this.mGuidebook = cursor.getInt(guidebookColumn);
        this.mOrder = cursor.getInt(orderColumn);
    }

    /**
     * Each key is optional; a missing key leaves its field at 0 or null.
     */
    public Sector(JSONObject json) throws JSONException, ParseException {
        if (json.has(WS_ID)) {
            this._id = json.getInt(WS_ID);
        }
        if (json.has(WS_NAME)) {
            this.mName = json.getString(WS_NAME);
        }
        if (json.has(WS_DESCRIPTION_FR)) {
            this.mDescriptionFr = json.getString(WS_DESCRIPTION_FR);
        }
        if (json.has(WS_DESCRIPTION_EN)) {
            this.mDescriptionEn = json.getString(WS_DESCRIPTION_EN);
        }
        if (json.has(WS_GUIDEBOOK)) {
            this.mGuidebook = json.getInt(WS_GUIDEBOOK);
        }
        if (json.has(WS_ORDER)) {
            // The order is read as text and then parsed, so "3" gives 3, while text that is not an
            // integer throws NumberFormatException.
            this.mOrder = Integer.parseInt(json.getString(WS_ORDER));
        }
    }

    /**
     * Walks the cursor from its current position to the end, builds a Sector and a Route from each
     * row, and groups the routes under equal sectors. The rows therefore need the columns of both
     * tables. The cursor is closed before returning, and the map is a HashMap, so sector order is
     * not preserved.
     */
    public static Map<Sector, List<Route>> getRoutesBySectors(Cursor cursor) throws ParseException {

        Map<Sector, List<Route>> routesBySectors = new HashMap<>();
        while (cursor.moveToNext()) {
            // Each row yields a new Sector instance; rows with the same id, name, guidebook and
            // order produce equal keys, so their routes collect in one list.
            Sector sector = new Sector(cursor);

            if (routesBySectors.containsKey(sector)) {
                Route route = new Route(cursor);
                routesBySectors.get(sector).add(route);
            } else {
                Route route = new Route(cursor);
                // Wrapped in an ArrayList because the singleton list cannot be added to when later
                // rows of this sector arrive.
                List<Route> routes = new ArrayList<>(Collections.singletonList(route));
                routesBySectors.put(sector, routes);
            }
        }
        cursor.close();
        return routesBySectors;
    }

    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put(SECTOR_ID, this.getId());
        values.put(SECTOR_NAME, this.getName());
        values.put(SECTOR_DESCRIPTION_FR, this.getDescriptionFr());
        values.put(SECTOR_DESCRIPTION_EN, this.getDescriptionEn());
        values.put(SECTOR_GUIDEBOOK, this.getGuidebook());
        values.put(SECTOR_ORDER, this.getOrder());
        return values;
    }

    public int getId() {
        return _id;
    }

    public String getName() {
        return mName;
    }

    public String getDescriptionFr() {
        return mDescriptionFr;
    }

    public String getDescriptionEn() {
        return mDescriptionEn;
    }

    public int getGuidebook() {
        return mGuidebook;
    }

    public int getOrder() {
        return mOrder;
    }

    /**
     * Compares names with a new collator for the current default locale at tertiary strength.
     */
    @Override
    public int compareTo(Sector sector) {
        // Compare names with the default locale collator
        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.TERTIARY);
        return collator.compare(this.mName, sector.mName);
    }

    /**
     * Two sectors are equal only when id, guidebook, order and name all match; the descriptions
     * are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Sector sector = (Sector) o;
        return _id == sector._id &&
                mGuidebook == sector.mGuidebook &&
                mOrder == sector.mOrder &&
                mName.equals(sector.mName);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal sectors hash alike.
        int result = _id;
        result = 31 * result + mName.hashCode();
        result = 31 * result + mGuidebook;
        result = 31 * result + mOrder;
        return result;
    }

    /**
     * Returns a copy sorted by ascending order value: orders 2 and 1 give 2 - 1 = 1, so the sector
     * with order 1 comes first.
     */
    public static List<Sector> sortByOrder(Collection<Sector> sectors) {
        final List<Sector> sortedSectors = new ArrayList<>(sectors);
        Collections.sort(sortedSectors, new Comparator<Sector>() {
            @Override
            public int compare(final Sector entry1, final Sector entry2) {
                return entry1.mOrder - entry2.mOrder;
            }
        });
        return sortedSectors;
    }
}
