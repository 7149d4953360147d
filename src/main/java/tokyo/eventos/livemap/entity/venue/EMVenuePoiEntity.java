/*
 * A POI read by Gson with id, name, location and area, plus the selected and favorite flags. Those
 * two are transient: Gson neither reads nor writes them, they start false on every parsed POI, and
 * they change only through their setters.
 */
package tokyo.eventos.livemap.entity.venue;

/**
 * A point of interest; the same POI (same id) may stand on several floors.
 */
public class EMVenuePoiEntity {
    private int id;
    private String name;
    private EMVenueLocationEntity location;
    private EMVenueAreaEntity area;
    private transient boolean selected;
    private transient boolean favorite;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EMVenueLocationEntity getLocation() {
        return location;
    }

    public EMVenueAreaEntity getArea() {
        return area;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
