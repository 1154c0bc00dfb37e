package com.utilities.marker;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geometry for moving a marker along its way.
 */
public interface LatLngInterpolator {

    /**
     * Follows the great circle between the points.
     */
    class Spherical implements LatLngInterpolator {

        /**
         * Initial bearing from one point to the other in degrees, clockwise from north, in the
         * range [-180, 180].
         */
        public double computeHeading(LatLng from, LatLng to) {
            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);
            // Longitude difference in radians, east positive.
            double dLng = toLng - fromLng;
            // atan2 keeps the quadrant; from (0, 0) to (0, 1) gives 90, to (1, 0) gives 0, to (0,
            // -1) gives -90.
            double heading = Math.atan2(
                    Math.sin(dLng) * Math.cos(toLat),
                    Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(dLng));
            return Math.toDegrees(heading);
        }
    }
}
