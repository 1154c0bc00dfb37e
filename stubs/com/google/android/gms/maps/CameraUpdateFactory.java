// Stand-in for Google Play services (play-services-maps), which these machines lack: makes CameraUpdates.
// newLatLngBounds picks the largest zoom at which the bounds, plus the padding on every side, fit inside the
// map view less the map's own padding; like the real one it resets bearing and tilt to 0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                CameraPosition current = map.getCameraPosition();
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                return cameraPosition;
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                CameraPosition current = map.getCameraPosition();
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                double west = Projection.mercatorX(bounds.southwest.longitude);
                double spanX = Projection.mercatorX(bounds.northeast.longitude) - west;
                if (spanX < 0) {
                    spanX += 1.0;
                }
                double top = Projection.mercatorY(bounds.northeast.latitude);
                double spanY = Projection.mercatorY(bounds.southwest.latitude) - top;
                double centreX = west + spanX / 2.0;
                if (centreX >= 1.0) {
                    centreX -= 1.0;
                }
                LatLng centre = new LatLng(Projection.latitudeOf(top + spanY / 2.0), Projection.longitudeOf(centreX));

                int[] mapPadding = map.getPadding();
                // Before the map is laid out, getViewWidth and getViewHeight give the display
                // size, so this update still applies. Play services instead throws
                // IllegalStateException when newLatLngBounds(bounds, padding) is used before
                // layout.
                double width = Math.max(1, map.getViewWidth() - mapPadding[0] - mapPadding[2] - 2 * padding);
                double height = Math.max(1, map.getViewHeight() - mapPadding[1] - mapPadding[3] - 2 * padding);
                double worldAtZoom0 = Projection.TILE_SIZE_DP * map.getDensity();
                double zoomX = spanX > 0 ? log2(width / (spanX * worldAtZoom0)) : Double.POSITIVE_INFINITY;
                double zoomY = spanY > 0 ? log2(height / (spanY * worldAtZoom0)) : Double.POSITIVE_INFINITY;
                return new CameraPosition(centre, (float) Math.min(zoomX, zoomY), 0f, 0f);
            }
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
