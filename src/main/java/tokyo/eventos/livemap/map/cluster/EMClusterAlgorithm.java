/*
 * Groups map items into clusters on a square grid laid over the Web Mercator world, with cells
 * about 20 pixels wide at the given zoom. The add, remove and clear methods change a synchronized
 * item set, and getClusters reads that set while holding its lock. Each item falls into one grid
 * cell, keyed by a single long. All items in a cell share one cluster placed at that cell's
 * centre.
 */
package tokyo.eventos.livemap.map.cluster;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.projection.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import tokyo.eventos.livemap.entity.venue.EMVenueAreaEntity;

public class EMClusterAlgorithm<T extends EMClusterItem> implements Algorithm<T> {

    /**
     * Several threads share this set, so iterating it must hold its lock, as getClusters does.
     */
    private final Set<T> mItems = Collections.synchronizedSet(new HashSet<T>());

    public EMClusterAlgorithm() {
    }

    @Override
    public void addItem(T item) {
        mItems.add(item);
    }

    @Override
    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    @Override
    public void clearItems() {
        mItems.clear();
    }

    @Override
    public void removeItem(T item) {
        mItems.remove(item);
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {
        // Grid cells per side: the world is 256·2^zoom pixels wide, split into 20-pixel cells and
        // rounded up. At zoom 0 this is ceil(12.8) = 13; at zoom 10, ceil(13107.2) = 13108.
        final long numCells = (long) Math.ceil(256 * Math.pow(2, zoom) / 20);
        SphericalMercatorProjection proj = new SphericalMercatorProjection(numCells);

        HashSet<Cluster<T>> clusters = new HashSet<Cluster<T>>();
        LongSparseArray<StaticCluster<T>> sparseArray = new LongSparseArray<StaticCluster<T>>();

        synchronized (mItems) {
            for (T item : mItems) {
                Log.d("EMClusterAlgorithm","item: " + item);
                LatLng latLng = item.getPosition();
                // POIs inside a displayed but closed area are clustered at the area's location
                if (item instanceof EMPoiClusterItem) {
                    EMVenueAreaEntity areaEntity = ((EMPoiClusterItem) item).getPoiEntity().getArea();
                    if (areaEntity != null) {
                        if (areaEntity.isDisplay() && !areaEntity.isOpened()) {
                            latLng = new LatLng(areaEntity.getLocation().getLatitude(), areaEntity.getLocation().getLongitude());
                        }
                    }
                }
                Point p = proj.toPoint(latLng);
                long coord = getCoord(numCells, p.x, p.y);
                StaticCluster<T> cluster = sparseArray.get(coord);
                if (cluster == null) {
                    // A new cluster sits at the centre of its cell, not at the first item's
                    // position: with x = 3.7 and y = 5.2 the centre is (3.5, 5.5).
                    cluster = new StaticCluster<T>(proj.toLatLng(new Point(Math.floor(p.x) + .5, Math
                            .floor(p.y) + .5)));
                    sparseArray.put(coord, cluster);
                    clusters.add(cluster);
                }
                cluster.add(item);
            }
        }

        return clusters;
    }

    @Override
    public Collection<T> getItems() {
        Log.d("EMClusterAlgorithm","getItems");
        // The live set is returned, not a copy, so a caller that iterates it has to synchronize on
        // it.
        return mItems;
    }

    private static long getCoord(long numCells, double x, double y) {
        // Row-major cell key: y stays below numCells, so each cell gets a distinct key. With 13
        // cells, x = 3.7 and y = 5.2 give 13·3 + 5 = 44.
        return (long) (numCells * Math.floor(x) + Math.floor(y));
    }
}
