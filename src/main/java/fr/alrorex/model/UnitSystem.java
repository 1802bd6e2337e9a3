/*
 * Lists the two measurement systems, IMPERIAL and METRIC.
 */
package fr.alrorex.model;

public enum UnitSystem {

    IMPERIAL, METRIC

}
