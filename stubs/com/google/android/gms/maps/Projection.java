// Stand-in for Google Play services (play-services-maps), which these machines lack: maps LatLng to screen
// pixels and back for one camera, by Web Mercator. The world is 256 dp wide at zoom 0 and doubles with each
// zoom level; the camera target sits at the centre of the map view less its padding, and the map is turned
// by the camera bearing. Tilt is not rendered: the view is always straight down.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    static final double TILE_SIZE_DP = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final double centreX;
    private final double centreY;
    private final double cos;
    private final double sin;

    Projection(CameraPosition camera, int width, int height, int paddingLeft, int paddingTop, int paddingRight,
               int paddingBottom, float density) {
        worldSize = TILE_SIZE_DP * density * Math.pow(2.0, camera.zoom);
        targetX = mercatorX(camera.target.longitude) * worldSize;
        targetY = mercatorY(camera.target.latitude) * worldSize;
        centreX = paddingLeft + (width - paddingLeft - paddingRight) / 2.0;
        centreY = paddingTop + (height - paddingTop - paddingBottom) / 2.0;
        double bearing = Math.toRadians(camera.bearing);
        cos = Math.cos(bearing);
        sin = Math.sin(bearing);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) * worldSize - targetX;
        double dy = mercatorY(location.latitude) * worldSize - targetY;
        // The shorter way round the world.
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        double sx = dx * cos + dy * sin;
        double sy = -dx * sin + dy * cos;
        return new Point((int) Math.round(centreX + sx), (int) Math.round(centreY + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - centreX;
        double sy = point.y - centreY;
        double dx = sx * cos - sy * sin;
        double dy = sx * sin + sy * cos;
        double x = (targetX + dx) / worldSize;
        double y = Math.max(0.0, Math.min(1.0, (targetY + dy) / worldSize));
        return new LatLng(latitudeOf(y), longitudeOf(x));
    }

    /** Fraction of the world's width, 0 at 180 W. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Fraction of the world's height, 0 at the top (85.05 N). */
    static double mercatorY(double latitude) {
        double sinLat = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1.0 + sinLat) / (1.0 - sinLat)) / (4.0 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }
}
