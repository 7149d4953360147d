package tokyo.eventos.livemap.entity.venue;

/**
 * An area of a floor. A displayed area that is not opened shows its POIs gathered at its
 * location; areas start closed.
 */
public class EMVenueAreaEntity {
    private int id;
    private String name;
    private boolean display;
    private transient boolean opened;
    private EMVenueLocationEntity location;

    public boolean isDisplay() {
        return display;
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        opened = false;
    }

    public EMVenueLocationEntity getLocation() {
        return location;
    }
}
