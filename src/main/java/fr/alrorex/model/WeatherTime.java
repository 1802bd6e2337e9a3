/*
 * Holds a forecast period's start and end dates; only the start has a getter.
 */
package fr.alrorex.model;

import java.util.Date;

public class WeatherTime {

    private Date from;
    private Date to;

    public Date getFrom() {
        return from;
    }

}
