// Stand-in for Google Play services (play-services-maps), which these machines lack: a polyline on a
// GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final MapObjects owner;
    List<LatLng> points;
    /**
     * These are fixed once added, whereas the real Polyline has setters for them.
     */
    final float width;
    final int color;
    final float zIndex;
    private Object tag;

    Polyline(MapObjects owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.zIndex = options.zIndex;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        owner.changed();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
