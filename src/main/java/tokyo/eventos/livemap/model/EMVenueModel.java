/*
 * Holds the venue data fetched from the system web API as one shared instance and answers queries
 * over its nested hierarchy: venues contain buildings, buildings contain floors, and floors
 * contain areas and POIs. fetch stores the response body before calling the caller back, and the
 * other methods read that stored body. Each getAll method flattens one level by walking the list
 * from the level above, and it builds new lists on every call. Icon loading, POI selection,
 * favorite flags and area closing all change the entities held in the stored body.
 */
package tokyo.eventos.livemap.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tokyo.eventos.livemap.constant.EMConstants;
import tokyo.eventos.livemap.entity.venue.EMVenueAreaEntity;
import tokyo.eventos.livemap.entity.venue.EMVenueBuildingEntity;
import tokyo.eventos.livemap.entity.venue.EMVenueDataEntity;
import tokyo.eventos.livemap.entity.venue.EMVenueEntity;
import tokyo.eventos.livemap.entity.venue.EMVenueFloorEntity;
import tokyo.eventos.livemap.entity.venue.EMVenuePoiEntity;
import tokyo.eventos.livemap.webapi.EMSystemApi;
import tokyo.eventos.livemap.webapi.EMSystemApiService;

public class EMVenueModel extends EMModel<EMVenueEntity> {

    public interface EMVenueImageDownloadListener {
        void onDownloadComplete();
    }

    private static volatile EMVenueModel instance;

    /**
     * Counts the icon loads that have finished in the current downloadVenueImages run; each run
     * resets it to zero.
     */
    private int downloadCounter = 0;

    private EMVenueModel(Context context) {
        super(context);
    }

    public static EMVenueModel getInstance(Context context) {
        if (instance == null) {
            synchronized (EMVenueModel.class) {
                if (instance == null) {
                    instance = new EMVenueModel(context);
                }
            }
        } else {
            // Unlike the settings model, a later call replaces the stored context, so fetch and
            // icon loading use the latest context passed in.
            instance.context = context;
        }
        return instance;
    }

    @Override
    public void fetch(final Callback<EMVenueEntity> callback) {
        EMSystemApiService service = new EMSystemApi(context).getService();
        Call<EMVenueEntity> call = service.getVenues(EMConstants.USER_UUID);
        call.enqueue(new Callback<EMVenueEntity>() {
            @Override
            public void onResponse(Call<EMVenueEntity> call, Response<EMVenueEntity> response) {
                // Stored before the caller's callback runs. A non-2xx response has no body and
                // keeps the last fetched venues.
                if (response.isSuccessful()) {
                    entity = response.body();
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<EMVenueEntity> call, Throwable t) {
                t.printStackTrace();
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Loads every venue icon at 320x104 and calls the listener once all of them have arrived or
     * failed; a failed icon stays null. With an empty venue list the listener is never called.
     */
    public void downloadVenueImages(final EMVenueImageDownloadListener listener) {
        downloadCounter = 0;
        for (final EMVenueDataEntity venue : entity.getData()) {
            // Each venue gets its own target. The final venue variable is captured, so its bitmap
            // lands on the right entity whichever load finishes first.
            Glide.with(context).load(venue.getIconUrl()).asBitmap().override(320, 104).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    venue.setIconBitmap(resource);
                    countDownload(listener);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    countDownload(listener);
                }
            });
        }
    }

    private void countDownload(EMVenueImageDownloadListener listener) {
        downloadCounter++;
        // The listener fires when the count reaches the number of venues. With three venues, the
        // third finished load calls it, whether that load succeeded or failed.
        if (downloadCounter >= entity.getData().size()) {
            listener.onDownloadComplete();
        }
    }

    /**
     * Returns the first venue; the location is ignored.
     *
     * @param location the location.
     * @return the first venue data entity.
     */
    public EMVenueDataEntity getNearestVenueFromLocation(Location location) {
        return entity.getData().get(0);
    }

    public ArrayList<EMVenueDataEntity> getAllVenueDataEntities() {
        // Returns the stored list itself, so changes to it change the model's data.
        return entity.getData();
    }

    public ArrayList<EMVenueBuildingEntity> getAllBuildingEntities() {
        ArrayList<EMVenueBuildingEntity> buildingEntities = new ArrayList<>();
        for (EMVenueDataEntity venueDataEntity : getAllVenueDataEntities()) {
            buildingEntities.addAll(venueDataEntity.getBuildings());
        }
        return buildingEntities;
    }

    /**
     * Floors are listed in venue order, then building order, and the area and POI lists follow
     * that order.
     */
    public ArrayList<EMVenueFloorEntity> getAllFloorEntities() {
        ArrayList<EMVenueFloorEntity> floorEntities = new ArrayList<>();
        for (EMVenueBuildingEntity buildingEntity : getAllBuildingEntities()) {
            floorEntities.addAll(buildingEntity.getFloors());
        }
        return floorEntities;
    }

    public ArrayList<EMVenueAreaEntity> getAllAreaEntities() {
        ArrayList<EMVenueAreaEntity> areaEntities = new ArrayList<>();
        for (EMVenueFloorEntity floorEntity : getAllFloorEntities()) {
            areaEntities.addAll(floorEntity.getAreas());
        }
        return areaEntities;
    }

    public ArrayList<EMVenuePoiEntity> getAllPoiEntities() {
        ArrayList<EMVenuePoiEntity> poiEntities = new ArrayList<>();
        for (EMVenueFloorEntity floorEntity : getAllFloorEntities()) {
            poiEntities.addAll(floorEntity.getPois());
        }
        return poiEntities;
    }

    public void setSelectedAllSamePoisWithPoi(EMVenuePoiEntity poiEntity, boolean isSelected) {
        // Selection is exclusive: every POI with the given id takes isSelected and every other POI
        // is deselected, so passing false clears all selection.
        for (EMVenuePoiEntity entity : getAllPoiEntities()) {
            if (poiEntity.getId() == entity.getId()) {
                entity.setSelected(isSelected);
            } else {
                entity.setSelected(false);
            }
        }
    }

    public void setFavoriteAllSamePoisWithPoi(EMVenuePoiEntity poiEntity, boolean isFavorite) {
        // Only the copies of this POI change; other POIs keep their favorite flag.
        for (EMVenuePoiEntity entity : getAllPoiEntities()) {
            if (poiEntity.getId() == entity.getId()) {
                entity.setFavorite(isFavorite);
            }
        }
    }

    public void closeAllArea() {
        for (EMVenueAreaEntity entity : getAllAreaEntities()) {
            // Closes every area on every floor of every venue.
            entity.close();
        }
    }
}
