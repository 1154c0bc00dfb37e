package com.driver.model;

import com.driver.appbase.AppBaseModel;
import com.driver.ui.utilities.TollHelper;

import java.util.List;

/**
 * A city the service runs in. utc_offset is the city's offset from UTC as the server sends it;
 * the city covers the area inside its city_boundary polygon.
 */
public class CityModel extends AppBaseModel {

    /**
     * The boundary is a list of points the polygon check reads in order, each point one vertex.
     */
    private long city_id;
    private String city_name;
    private long utc_offset;
    private List<BoundaryPoint> city_boundary;

    public long getCity_id() {
        return city_id;
    }

    public long getUtc_offset() {
        return utc_offset;
    }

    public boolean contains(double latitude, double longitude) {
        // Fewer than three points enclose no area, so a missing or short boundary contains no
        // point.
        if (city_boundary == null || city_boundary.size() < 3) return false;
        int size = city_boundary.size();
        double[] latitudes = new double[size];
        double[] longitudes = new double[size];
        // The check takes parallel arrays: index i of both is vertex i of the boundary.
        for (int i = 0; i < size; i++) {
            latitudes[i] = city_boundary.get(i).latitude;
            longitudes[i] = city_boundary.get(i).longitude;
        }
        return TollHelper.isPointInPolygon(latitude, longitude, latitudes, longitudes);
    }

    /**
     * The name shown in the city picker.
     */
    @Override
    public String toString() {
        return getValidString(city_name);
    }

    private static class BoundaryPoint {
        private double latitude;
        private double longitude;
    }
}
