/*
 * Holds the user's map filter choices and is Serializable so it can travel in bundles and intents
 * between the map screen and the filter dialog. An empty set means no limit on that property when
 * sites are filtered.
 */
package fr.alrorex.activities.cartography;

import fr.alrorex.model.Audience;
import fr.alrorex.model.ClimbingType;
import fr.alrorex.model.Exposition;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class SiteFilterOptions implements Serializable {

    public boolean onlyWithGuidebook = false;
    public Set<ClimbingType> climbingTypes = new HashSet<>();
    public Set<Exposition> expositions = new HashSet<>();
    public Set<Audience> audiences = new HashSet<>();

    /**
     * Counts the guidebook switch as one, plus each selected value. Guidebook on, two types and
     * one facing give 1 + 2 + 1 + 0 = 4.
     */
    public int getFilterCount() {
        int filterCount = 0;
        filterCount += onlyWithGuidebook?1:0;
        filterCount += climbingTypes.size();
        filterCount += expositions.size();
        filterCount += audiences.size();
        return filterCount;
    }
}
