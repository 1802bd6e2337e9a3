/*
 * Callback asking a guidebook view to scroll to a route.
 */
package fr.alrorex.activities.guidebook.fragments;

import fr.alrorex.model.Route;

public interface OnGuidebookShouldScrollListener {
    void shouldScrollTo(Route route);
}
