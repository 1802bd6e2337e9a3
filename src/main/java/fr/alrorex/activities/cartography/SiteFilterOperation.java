package fr.alrorex.activities.cartography;

import fr.alrorex.model.Exposition;
import fr.alrorex.model.MapSite;
import fr.alrorex.model.Site;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps the sites that match every active filter. Within one category any overlap is enough; an
 * empty category matches everything.
 */
public class SiteFilterOperation {

    public List<MapSite> filterSites(List<MapSite> spots, SiteFilterOptions siteFilterOptions) {

        List<MapSite> displayedSpots = new ArrayList<>();
        for(MapSite mapSite: spots) {
            Site site = mapSite.site;
            boolean typeMatch = siteFilterOptions.climbingTypes.isEmpty() || matchFilter(site.getClimbingTypes(), siteFilterOptions.climbingTypes);
            boolean levelMatch = siteFilterOptions.audiences.size() == 0 || matchFilter(site.getAudiences(), siteFilterOptions.audiences);
            boolean guidebookMatch = matchGuidebookFilter(mapSite, siteFilterOptions);

            boolean expositionMatch;
            if (siteFilterOptions.expositions.size()>0) {
                // If any direction is selected, check that it matches one or more values from site
                boolean allExposition = siteFilterOptions.expositions.size() == Exposition.values().length - 5;
                // A site without expositions passes only when every direction is selected.
                if (site.getSimpleExpositions().size() == 0 && !allExposition) {
                    expositionMatch = false;
                } else if (site.getSimpleExpositions().size() > 0 && !site.getSimpleExpositions().contains(Exposition.ALL)) {
                    // match exposition filter for sites with specific expositions
                    expositionMatch = matchFilter(site.getSimpleExpositions(), siteFilterOptions.expositions);
                } else {
                    // or all exposition in database
                    expositionMatch = true;
                }
            } else {
                // Else if no direction is selected, select all spots in database
                expositionMatch = true;
            }

            if (typeMatch && levelMatch && guidebookMatch && expositionMatch) {
                // Add to displayed spots list only spots with selected properties
                displayedSpots.add(mapSite);
            }
        }
        return displayedSpots;
    }

    private boolean matchGuidebookFilter(MapSite spot, SiteFilterOptions siteFilterOptions) {
        return !siteFilterOptions.onlyWithGuidebook || spot.hasDigitalGuidebook;
    }

    /**
     * True when the two collections share at least one element; an empty filterList gives false.
     */
    private <T> boolean matchFilter(Collection<T> originalList, Collection<T> filterList) {
        for(T item: filterList) {
            if (originalList.contains(item)) {
                return true;
            }
        }
        return false;
    }


}
