/*
 * Callback invoked with the route the user tapped.
 */
package fr.alrorex.activities.guidebook.fragments;

import fr.alrorex.model.Route;

public interface OnRouteTapListener {
    void onRouteTap(Route route);
}
