/*
 * A floor read by Gson, with its areas and its POIs kept as two separate lists, each null if the
 * answer omits it.
 */
package tokyo.eventos.livemap.entity.venue;

import java.util.ArrayList;

public class EMVenueFloorEntity {
    private int id;
    private String name;
    private ArrayList<EMVenueAreaEntity> areas;
    private ArrayList<EMVenuePoiEntity> pois;

    public ArrayList<EMVenueAreaEntity> getAreas() {
        return areas;
    }

    public ArrayList<EMVenuePoiEntity> getPois() {
        return pois;
    }
}
