/*
 * Holds a weather condition's description and icon name; getIconName returns the iOSIcon field,
 * not icon.
 */
package fr.alrorex.model;

public class Weather {

    private int id;
    private String description;
    private String icon;
    private String iOSIcon;

    public String getDescription() {
        return description;
    }

    public String getIconName() {
        return iOSIcon;
    }

}
