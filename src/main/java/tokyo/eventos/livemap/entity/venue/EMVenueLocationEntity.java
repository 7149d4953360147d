/*
 * A latitude and longitude pair read by Gson; a missing key reads as 0.0.
 */
package tokyo.eventos.livemap.entity.venue;

public class EMVenueLocationEntity {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
