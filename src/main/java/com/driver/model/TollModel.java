package com.driver.model;

import android.location.Location;

import com.driver.appbase.AppBaseModel;

/**
 * A toll plaza: its position and the polygon of its area, "path": [[lat, lng], ...].
 */
public class TollModel extends AppBaseModel {

    private long id;
    private String name;
    private float amount;
    private double latitude;
    private double longitude;
    private double[][] path;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmountText() {
        return getValidDecimalFormat(amount);
    }

    public Location getLocation() {
        // The provider string only labels the Location; it holds the plaza's point, not its
        // polygon.
        Location location = new Location("toll");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * The polygon as {double[] latitudes, double[] longitudes}, or null when the toll has no
     * path.
     */
    public Object[] getPathArray() {
        // An empty path also gives null, so callers never get zero-length arrays.
        if (path == null || path.length == 0) {
            return null;
        }
        double[] latitudes = new double[path.length];
        double[] longitudes = new double[path.length];
        for (int i = 0; i < path.length; i++) {
            // Each entry is [lat, lng]; an entry with fewer than two values throws.
            latitudes[i] = path[i][0];
            longitudes[i] = path[i][1];
        }
        return new Object[]{latitudes, longitudes};
    }

    /**
     * Tolls are equal by id, so a toll read back from storage matches the one already paid.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof TollModel && ((TollModel) o).id == id;
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode, matching equality by id.
        return (int) (id ^ (id >>> 32));
    }
}
