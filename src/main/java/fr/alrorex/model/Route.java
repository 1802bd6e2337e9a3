/*
 * Holds one route record and converts it between three forms: a web-service JSON object with
 * French keys, a database row read through a Cursor, and ContentValues written under the same
 * column names that the Cursor constructor reads. Because of that shared naming, a stored route
 * reads back field for field. The static helpers copy the given collection into a new list and
 * then either sort it (by name, grade, height, interest or number) or drop the routes outside a
 * grade-degree band. The caller's collection is left untouched. Equality and hashing use only the
 * id, while natural ordering uses the name.
 */
package fr.alrorex.model;

import android.content.ContentValues;
import android.database.Cursor;

import fr.alrorex.utils.AndroidUtils;

import java.io.Serializable;
import java.text.Collator;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Route implements Serializable, Comparable<Route> {

    /**
     * Fixed so that serialized Route instances stay readable by this class; changing it makes
     * previously serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -5133426170323887571L;

    /**
     * Table and column names shared by the Cursor constructor and getContentValues; renaming one
     * column constant breaks reading rows stored under the old name.
     */
    public static final String ROUTE_TABLE_NAME = "CA_DIGITAL_GUIDEBOOK_ROUTE";

    public static final String ROUTE_ID = "ca_route_id";
    public static final String ROUTE_NAME = "ca_route_name";
    public static final String ROUTE_DESCRIPTION_FR = "ca_route_description_fr";
    public static final String ROUTE_DESCRIPTION_EN = "ca_route_description_en";
    public static final String ROUTE_SECTOR = "ca_route_sector";
    public static final String ROUTE_GRADE = "ca_route_grade";
    public static final String ROUTE_ORIGINAL_GRADE = "ca_route_original_grade";
    public static final String ROUTE_GRADE_DEGREE = "ca_route_grade_degree";
    public static final String ROUTE_FITTER = "ca_route_fitter";
    public static final String ROUTE_HEIGHT = "ca_route_height";
    public static final String ROUTE_INTEREST = "ca_route_interest";
    public static final String ROUTE_NUMBER_OF_POINTS = "ca_route_number_of_points";
    public static final String ROUTE_NUMBER = "ca_route_number";
    public static final String ROUTE_STYLE = "ca_route_style";

    // WebService data fields
    private static final String WS_ID = "id";
    /**
     * JSON keys read by the JSON constructor; a key missing from the object leaves its field at 0
     * or null.
     */
    private static final String WS_NAME = "nom";
    private static final String WS_DESCRIPTION_FR = "desc_fr";
    private static final String WS_DESCRIPTION_EN = "desc_en";
    private static final String WS_SECTOR = "secteur";
    private static final String WS_GRADE = "cotation";
    private static final String WS_ORIGINAL_GRADE = "cotation_origine";
    private static final String WS_GRADE_DEGREE = "degres_cotation";
    private static final String WS_FITTER = "equipeur";
    private static final String WS_HEIGHT = "hauteur";
    private static final String WS_INTEREST = "interet";
    private static final String WS_NUMBER_OF_POINTS = "nb_points";
    private static final String WS_NUMBER = "numero";
    private static final String WS_STYLE = "style";

    /**
     * Sole identity of a route: equals and hashCode use nothing else.
     */
    private int _id;
    private String mName;
    private String mDescriptionFr;
    private String mDescriptionEn;
    private int mSector;
    private String mGrade;
    private String mOriginalGrade;
    /**
     * Compared as text against "1" to "9" by the filterByDegree helpers, so a value such as "6"
     * matches but "6.0" does not.
     */
    private String mGradeDegree;
    private String mFitter;
    private String mHeight;
    private int mInterest;
    private int mNumberOfPoints;
    /**
     * Kept as text; sortByNumber orders routes by the digits it contains.
     */
    private String mNumber;
    private String mStyle;

    public Route(int id, String name, String descriptionFr, String descriptionEn,
                 int sector, String grade, String originalGrade, String gradeDegree,
                 String fitter, String height, int interest, int numberOfPoints,
                 String number, String style) {
        this._id = id;
        this.mName = name;
        this.mDescriptionFr = descriptionFr;
        this.mDescriptionEn = descriptionEn;
        this.mSector = sector;
        this.mGrade = grade;
        this.mOriginalGrade = originalGrade;
        this.mGradeDegree = gradeDegree;
        this.mFitter = fitter;
        this.mHeight = height;
        this.mInterest = interest;
        this.mNumberOfPoints = numberOfPoints;
        this.mNumber = number;
        this.mStyle = style;
    }

    /**
     * The cursor must already sit on a row holding every route column; getColumnIndexOrThrow
     * throws IllegalArgumentException for a missing one. All indexes are looked up before any
     * field is set, so a missing column fails before the object is half filled.
     */
    public Route(Cursor cursor) throws ParseException {

        // Get column indexes
        int idColumn = cursor.getColumnIndexOrThrow(ROUTE_ID);
        int nameColumn = cursor.getColumnIndexOrThrow(ROUTE_NAME);
        int descriptionFrColumn = cursor.getColumnIndexOrThrow(ROUTE_DESCRIPTION_FR);
        int descriptionEnColumn = cursor.getColumnIndexOrThrow(ROUTE_DESCRIPTION_EN);
        int sectorColumn = cursor.getColumnIndexOrThrow(ROUTE_SECTOR);
        int gradeColumn = cursor.getColumnIndexOrThrow(ROUTE_GRADE);
        int originalGradeColumn = cursor.getColumnIndexOrThrow(ROUTE_ORIGINAL_GRADE);
        int gradeDegreeColumn = cursor.getColumnIndexOrThrow(ROUTE_GRADE_DEGREE);
        int fitterColumn = cursor.getColumnIndexOrThrow(ROUTE_FITTER);
        int heightColumn = cursor.getColumnIndexOrThrow(ROUTE_HEIGHT);
        int interestColumn = cursor.getColumnIndexOrThrow(ROUTE_INTEREST);
        int numberOfPointsColumn = cursor.getColumnIndexOrThrow(ROUTE_NUMBER_OF_POINTS);
        int numberColumn = cursor.getColumnIndexOrThrow(ROUTE_NUMBER);
        int styleColumn = cursor.getColumnIndexOrThrow(ROUTE_STYLE);

        // Set values
        this._id = cursor.getInt(idColumn);
        this.mName = cursor.getString(nameColumn);
        this.mDescriptionFr = cursor.getString(descriptionFrColumn);
        this.mDescriptionEn = cursor.getString(descriptionEnColumn);
        this.mSector = cursor.getInt(sectorColumn);
        this.mGrade = cursor.getString(gradeColumn);
        this.mOriginalGrade = cursor.getString(originalGradeColumn);
        this.mGradeDegree = cursor.getString(gradeDegreeColumn);
        this.mFitter = cursor.getString(fitterColumn);
        this.mHeight = cursor.getString(heightColumn);
        this.mInterest = cursor.getInt(interestColumn);
        this.mNumberOfPoints = cursor.getInt(numberOfPointsColumn);
        this.mNumber = cursor.getString(numberColumn);
        this.mStyle = cursor.getString(styleColumn);
    }

    /**
     * Each key is optional, so a partial object yields a route whose missing ints are 0 and
     * missing strings are null. A present value that getInt or getString cannot convert throws
     * JSONException.
     */
    public Route(JSONObject json) throws JSONException, ParseException {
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
        if (json.has(WS_SECTOR)) {
            this.mSector = json.getInt(WS_SECTOR);
        }
        if (json.has(WS_GRADE)) {
            this.mGrade = json.getString(WS_GRADE);
        }
        if (json.has(WS_ORIGINAL_GRADE)) {
            this.mOriginalGrade = json.getString(WS_ORIGINAL_GRADE);
        }
        if (json.has(WS_GRADE_DEGREE)) {
            this.mGradeDegree = json.getString(WS_GRADE_DEGREE);
        }
        if (json.has(WS_FITTER)) {
            this.mFitter = json.getString(WS_FITTER);
        }
        if (json.has(WS_HEIGHT)) {
            this.mHeight = json.getString(WS_HEIGHT);
        }
        if (json.has(WS_INTEREST)) {
            this.mInterest = json.getInt(WS_INTEREST);
        }
        if (json.has(WS_NUMBER_OF_POINTS)) {
            this.mNumberOfPoints = json.getInt(WS_NUMBER_OF_POINTS);
        }
        if (json.has(WS_NUMBER)) {
            this.mNumber = json.getString(WS_NUMBER);
        }
        if (json.has(WS_STYLE)) {
            this.mStyle = json.getString(WS_STYLE);
        }
    }

    /**
     * Keys match the names the Cursor constructor reads, so inserting these values and reading the
     * row back rebuilds an equal route with the same fields.
     */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put(ROUTE_ID, this.getId());
        values.put(ROUTE_NAME, this.getName());
        values.put(ROUTE_DESCRIPTION_FR, this.getDescriptionFr());
        values.put(ROUTE_DESCRIPTION_EN, this.getDescriptionEn());
        values.put(ROUTE_SECTOR, this.getSector());
        values.put(ROUTE_GRADE, this.getGrade());
        values.put(ROUTE_ORIGINAL_GRADE, this.getOriginalGrade());
        values.put(ROUTE_GRADE_DEGREE, this.getGradeDegree());
        values.put(ROUTE_FITTER, this.getFitter());
        values.put(ROUTE_HEIGHT, this.getHeight());
        values.put(ROUTE_INTEREST, this.getInterest());
        values.put(ROUTE_NUMBER_OF_POINTS, this.getNumberOfPoints());
        values.put(ROUTE_NUMBER, this.getNumber());
        values.put(ROUTE_STYLE, this.getStyle());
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

    public int getSector() {
        return mSector;
    }

    public String getGrade() {
        return mGrade;
    }

    public String getOriginalGrade() {
        return mOriginalGrade;
    }

    public String getGradeDegree() {
        return mGradeDegree;
    }

    public String getFitter() {
        return mFitter;
    }

    public String getHeight() {
        return mHeight;
    }

    public int getInterest() {
        return mInterest;
    }

    public int getNumberOfPoints() {
        return mNumberOfPoints;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getStyle() {
        return mStyle;
    }

    /**
     * Uses compareTo, so routes come out in collator order of their names.
     */
    public static List<Route> sortByName(Collection<Route> routes) {
        final List<Route> sortedRoutes = new ArrayList<>(routes);
        Collections.sort(sortedRoutes);
        return sortedRoutes;
    }

    /**
     * Grades are compared as text by the collator, not as numeric difficulty.
     */
    public static List<Route> sortByGrade(Collection<Route> routes) {
        final List<Route> sortedRoutes = new ArrayList<>(routes);
        Collections.sort(sortedRoutes, new Comparator<Route>() {
            @Override
            public int compare(final Route entry1, final Route entry2) {
                // A fresh collator is built on every comparison, so the current default locale
                // decides the order.
                Collator collator = Collator.getInstance(Locale.getDefault());
                collator.setStrength(Collator.TERTIARY);
                return collator.compare(entry1.mGrade, entry2.mGrade);
            }
        });
        return sortedRoutes;
    }

    /**
     * Heights are text, so the collator puts "12" before "9" because '1' sorts before '9'.
     */
    public static List<Route> sortByHeight(Collection<Route> routes) {
        final List<Route> sortedRoutes = new ArrayList<>(routes);
        Collections.sort(sortedRoutes, new Comparator<Route>() {
            @Override
            public int compare(final Route entry1, final Route entry2) {
                Collator collator = Collator.getInstance(Locale.getDefault());
                collator.setStrength(Collator.TERTIARY);
                return collator.compare(entry1.mHeight, entry2.mHeight);
            }
        });
        return sortedRoutes;
    }

    /**
     * Ascending interest: for interests 2 and 5 the difference is -3, so the route with 2 comes
     * first.
     */
    public static List<Route> sortByInterest(Collection<Route> routes) {
        final List<Route> sortedRoutes = new ArrayList<>(routes);
        Collections.sort(sortedRoutes, new Comparator<Route>() {
            @Override
            public int compare(final Route entry1, final Route entry2) {
                return entry1.mInterest - entry2.mInterest;
            }
        });
        return sortedRoutes;
    }

    /**
     * Ascending by the integer formed from the digits of each number; routes whose digits are
     * equal tie and, since Collections.sort is stable, keep their input order.
     */
    public static List<Route> sortByNumber(Collection<Route> routes) {
        final List<Route> sortedRoutes = new ArrayList<>(routes);
        Collections.sort(sortedRoutes, new Comparator<Route>() {
            @Override
            public int compare(final Route entry1, final Route entry2) {
                // Example: "12b" gives 12 and "3" gives 3; 12 - 3 = 9 is positive, so "3" sorts
                // first.
                return extractInt(entry1.mNumber) - extractInt(entry2.mNumber);
            }

            private int extractInt(String s) {
                // Every non-digit is removed and the remaining digits are joined, so "L3-4"
                // becomes "34" and "B" becomes the empty string, which maps to 0.
                String num = s.replaceAll("\\D", "");
                // return 0 if no digits found
                return num.isEmpty() ? 0 : Integer.parseInt(num);
            }
        });
        return sortedRoutes;
    }

    /**
     * Keeps only routes whose grade degree AndroidUtils.equals reports as one of "1" to "5",
     * grouping all low degrees into one band; everything else is removed from the copy.
     */
    public static List<Route> filterByDegreeFive(Collection<Route> routes) {
        final List<Route> filteredRoutes = new ArrayList<>(routes);
        for (Iterator<Route> iterator = filteredRoutes.iterator(); iterator.hasNext(); ) {
            final Route route = iterator.next();
            if (!(AndroidUtils.equals(route.getGradeDegree(), "1") ||
                    AndroidUtils.equals(route.getGradeDegree(), "2") ||
                    AndroidUtils.equals(route.getGradeDegree(), "3") ||
                    AndroidUtils.equals(route.getGradeDegree(), "4") ||
                    AndroidUtils.equals(route.getGradeDegree(), "5"))) {
                iterator.remove();
            }
        }
        return filteredRoutes;
    }

    /**
     * Keeps only routes whose grade degree matches "6"; the filters for seven, eight and nine
     * below follow the same pattern with their own digit.
     */
    public static List<Route> filterByDegreeSix(Collection<Route> routes) {
        final List<Route> filteredRoutes = new ArrayList<>(routes);
        for (Iterator<Route> iterator = filteredRoutes.iterator(); iterator.hasNext(); ) {
            final Route route = iterator.next();
            if (!AndroidUtils.equals(route.getGradeDegree(), "6")) {
                iterator.remove();
            }
        }
        return filteredRoutes;
    }

    public static List<Route> filterByDegreeSeven(Collection<Route> routes) {
        final List<Route> filteredRoutes = new ArrayList<>(routes);
        for (Iterator<Route> iterator = filteredRoutes.iterator(); iterator.hasNext(); ) {
            final Route route = iterator.next();
            if (!AndroidUtils.equals(route.getGradeDegree(), "7")) {
                iterator.remove();
            }
        }
        return filteredRoutes;
    }

    public static List<Route> filterByDegreeEight(Collection<Route> routes) {
        final List<Route> filteredRoutes = new ArrayList<>(routes);
        for (Iterator<Route> iterator = filteredRoutes.iterator(); iterator.hasNext(); ) {
            final Route route = iterator.next();
            if (!AndroidUtils.equals(route.getGradeDegree(), "8")) {
                iterator.remove();
            }
        }
        return filteredRoutes;
    }

    public static List<Route> filterByDegreeNine(Collection<Route> routes) {
        final List<Route> filteredRoutes = new ArrayList<>(routes);
        for (Iterator<Route> iterator = filteredRoutes.iterator(); iterator.hasNext(); ) {
            final Route route = iterator.next();
            if (!AndroidUtils.equals(route.getGradeDegree(), "9")) {
                iterator.remove();
            }
        }
        return filteredRoutes;
    }

    /**
     * Inverse of the other degree filters: a route is dropped when its degree matches any of "1"
     * to "9", so values such as "10" or "A" stay. The routes kept here are exactly those that all
     * the other degree filters drop.
     */
    public static List<Route> filterByUnknownDegree(Collection<Route> routes) {
        final List<Route> filteredRoutes = new ArrayList<>(routes);
        for (Iterator<Route> iterator = filteredRoutes.iterator(); iterator.hasNext(); ) {
            final Route route = iterator.next();
            if (AndroidUtils.equals(route.getGradeDegree(), "1") ||
                    AndroidUtils.equals(route.getGradeDegree(), "2") ||
                    AndroidUtils.equals(route.getGradeDegree(), "3") ||
                    AndroidUtils.equals(route.getGradeDegree(), "4") ||
                    AndroidUtils.equals(route.getGradeDegree(), "5") ||
                    AndroidUtils.equals(route.getGradeDegree(), "6") ||
                    AndroidUtils.equals(route.getGradeDegree(), "7") ||
                    AndroidUtils.equals(route.getGradeDegree(), "8") ||
                    AndroidUtils.equals(route.getGradeDegree(), "9")) {
                iterator.remove();
            }
        }
        return filteredRoutes;
    }

    /**
     * The same route whichever instance it is (database, fragment arguments): equal ids.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Route && ((Route) o)._id == _id;
    }

    /**
     * Returns the id so that routes equal under equals, which compares ids only, hash alike.
     */
    @Override
    public int hashCode() {
        return _id;
    }

    /**
     * Orders routes by name only, so two routes with different ids and equal names compare as 0
     * even though equals is false.
     */
    @Override
    public int compareTo(Route route) {
        // Compare names with the default locale collator
        Collator collator = Collator.getInstance(Locale.getDefault());
        // Tertiary strength makes case and accent differences count, so "arete" and "Arête" are
        // not treated as equal.
        collator.setStrength(Collator.TERTIARY);
        return collator.compare(this.mName, route.mName);
    }
}
