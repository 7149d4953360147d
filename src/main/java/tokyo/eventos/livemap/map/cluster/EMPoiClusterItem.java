/*
 * Turns a POI entity into a cluster item, taking the position from its location and the title from
 * its name, and keeps the entity so callers can get from an item back to its POI.
 */
package tokyo.eventos.livemap.map.cluster;

import com.google.android.gms.maps.model.LatLng;

import tokyo.eventos.livemap.entity.venue.EMVenuePoiEntity;

/**
 * A POI on the live map, at its own location.
 */
public class EMPoiClusterItem extends EMClusterItem {
    private final EMVenuePoiEntity poiEntity;

    public EMPoiClusterItem(EMVenuePoiEntity poiEntity) {
        // A POI without a location throws NullPointerException here.
        super(new LatLng(poiEntity.getLocation().getLatitude(), poiEntity.getLocation().getLongitude()), poiEntity.getName());
        this.poiEntity = poiEntity;
    }

    public EMVenuePoiEntity getPoiEntity() {
        return poiEntity;
    }
}
