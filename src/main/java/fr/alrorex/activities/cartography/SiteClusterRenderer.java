/*
 * Draws each map site as a pin whose color comes from its climbing types, and opens one site's
 * info window once that site's marker exists. The caller stores the site with
 * setPendingSelectedSite. When the clustering library later renders the matching item as a marker,
 * the window is shown and the pending value is cleared, so this happens once.
 */
package fr.alrorex.activities.cartography;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import fr.alrorex.R;
import fr.alrorex.model.ClimbingType;
import fr.alrorex.model.MapSite;

import java.util.Set;

public class SiteClusterRenderer extends DefaultClusterRenderer<MapSite> {

    /**
     * Site waiting for its marker to be rendered; null when no info window is pending.
     */
    private MapSite pendingSelectedSite = null;

    public SiteClusterRenderer(Context context, GoogleMap map,
                             ClusterManager<MapSite> clusterManager) {
        super(context, map, clusterManager);
    }

    public void setPendingSelectedSite(MapSite site) {
        this.pendingSelectedSite = site;
    }

    @Override
    protected void onBeforeClusterItemRendered(MapSite item, MarkerOptions markerOptions) {
        BitmapDescriptor markerDescriptor;
        Set<ClimbingType> climbingTypes = item.site.getClimbingTypes();
        // A site with exactly one climbing type gets that type's color; zero or several types fall
        // through to the white pin. For example, a site with BLOC only gets the green pin, and one
        // with BLOC and SAE gets the white one.
        if (climbingTypes.size() == 1) {
            // Use different icon for each ClimbingType
            switch(climbingTypes.iterator().next()) {
                case COUENNE:
                    markerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_yellow);
                    break;
                case PSYCHOBLOC:
                    markerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_blue);
                    break;
                case BLOC:
                    markerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_green);
                    break;
                case SAE:
                    markerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_purple);
                    break;
                case GRANDE_VOIE:
                    markerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_red);
                    break;
                default:
                    // Any single type without its own case here also gets the white pin.
                    markerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_white);
            }
        } else {
            // Else white icon for mix of different climbing types
            markerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_white);
        }
        markerOptions.icon(markerDescriptor);
        // Anchors the image's bottom center on the site's coordinates rather than its middle.
        markerOptions.anchor(0.5f, 1.0f);
    }

    @Override
    protected void onClusterItemRendered(MapSite clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        // Matching uses MapSite.equals. A site drawn only inside a cluster is never rendered as a
        // single marker, so its pending value stays set.
        if (clusterItem.equals(this.pendingSelectedSite)) {
            // Display InfoWindow for the pending selected site
            marker.showInfoWindow();
            // Cleared so that later re-renders of the same marker do not reopen the window.
            this.pendingSelectedSite = null;
        }
    }

}
