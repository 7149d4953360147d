/*
 * Fixed position and title for the maps-utils clusterer, which groups items by getPosition; the
 * snippet is always null.
 */
package tokyo.eventos.livemap.map.cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * An item on the live map that clusters by its position.
 */
public class EMClusterItem implements ClusterItem {
    private final LatLng position;
    private final String title;

    /**
     * Neither value is checked here.
     */
    public EMClusterItem(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return null;
    }
}
