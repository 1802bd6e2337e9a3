/*
 * Callback told which route a guidebook view has scrolled to.
 */
package fr.alrorex.activities.guidebook.fragments;

import fr.alrorex.model.Route;

public interface OnGuidebookDidScrollListener {
    void didScrollTo(Route route);
}
