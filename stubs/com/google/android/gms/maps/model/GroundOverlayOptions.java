// Stand-in for Google Play services (play-services-maps), which these machines lack: the settings a
// GroundOverlay is added with. Width and height are in metres on the ground; a missing height follows the
// image's aspect ratio. The default anchor is the image's centre.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLng position;
    float width;
    float height = Float.NaN;
    float anchorU = 0.5f;
    float anchorV = 0.5f;

    public GroundOverlayOptions() {
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        if (image == null) {
            throw new NullPointerException("imageDescriptor must not be null");
        }
        this.image = image;
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public GroundOverlayOptions position(LatLng location, float width) {
        return position(location, width, Float.NaN);
    }

    public GroundOverlayOptions position(LatLng location, float width, float height) {
        if (location == null) {
            throw new NullPointerException("Location must be specified");
        }
        if (width < 0f) {
            throw new IllegalArgumentException("Width must be non-negative");
        }
        this.position = location;
        this.width = width;
        this.height = height;
        return this;
    }
}
