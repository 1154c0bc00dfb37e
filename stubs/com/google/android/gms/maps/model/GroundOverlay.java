// Stand-in for Google Play services (play-services-maps), which these machines lack: an image laid on the
// ground of a GoogleMap, sized in metres, so it grows and shrinks with the zoom.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final MapObjects owner;
    BitmapDescriptor image;
    LatLng position;
    float width;
    float height;
    final float anchorU;
    final float anchorV;
    boolean visible = true;
    float zIndex;

    GroundOverlay(MapObjects owner, GroundOverlayOptions options) {
        if (options.image == null || options.position == null) {
            throw new IllegalArgumentException("GroundOverlayOptions need an image and a position");
        }
        this.owner = owner;
        this.image = options.image;
        this.position = options.position;
        this.width = options.width;
        this.height = options.height;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.changed();
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
        owner.changed();
    }

    public void setDimensions(float width) {
        setDimensions(width, Float.NaN);
    }

    public void setDimensions(float width, float height) {
        this.width = width;
        this.height = height;
        owner.changed();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        owner.changed();
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        owner.changed();
    }
}
