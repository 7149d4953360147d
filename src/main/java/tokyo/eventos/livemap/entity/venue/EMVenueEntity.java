/*
 * Root of the venues answer: the venue list under data, null if absent.
 */
package tokyo.eventos.livemap.entity.venue;

import java.util.ArrayList;

public class EMVenueEntity {
    private ArrayList<EMVenueDataEntity> data;

    public ArrayList<EMVenueDataEntity> getData() {
        return data;
    }
}
