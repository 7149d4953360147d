/*
 * A building as Gson reads it; only its floor list is exposed, null when the answer omits it.
 */
package tokyo.eventos.livemap.entity.venue;

import java.util.ArrayList;

public class EMVenueBuildingEntity {
    private int id;
    private String name;
    private ArrayList<EMVenueFloorEntity> floors;

    public ArrayList<EMVenueFloorEntity> getFloors() {
        return floors;
    }
}
