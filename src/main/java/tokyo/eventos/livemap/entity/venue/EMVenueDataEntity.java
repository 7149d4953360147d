/*
 * One venue read by Gson, plus an icon bitmap slot that only setIconBitmap fills.
 */
package tokyo.eventos.livemap.entity.venue;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One venue: its icon and its buildings.
 */
public class EMVenueDataEntity {
    private int id;
    private String name;
    @SerializedName("icon_url")
    private String iconUrl;
    /**
     * transient, so Gson skips it in both directions and it stays null until setIconBitmap is
     * called.
     */
    private transient Bitmap iconBitmap;
    private ArrayList<EMVenueBuildingEntity> buildings;

    public String getIconUrl() {
        return iconUrl;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public ArrayList<EMVenueBuildingEntity> getBuildings() {
        return buildings;
    }
}
