// Stand-in for Google Play services (play-services-maps), which these machines lack: a marker on a
// GoogleMap. It is drawn by the stand-in map view above every polyline and ground overlay.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MapObjects owner;
    LatLng position;
    BitmapDescriptor icon;
    float anchorU;
    float anchorV;
    boolean flat;
    boolean visible = true;
    float zIndex;

    Marker(MapObjects owner, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.flat = options.flat;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        owner.changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.changed();
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        owner.changed();
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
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
