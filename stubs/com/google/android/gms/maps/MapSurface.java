// Part of the stand-in for Google Play services (play-services-maps), which these machines lack; not a type
// of the real SDK. The view of a SupportMapFragment: a plain land-coloured ground on which the map's ground
// overlays, polylines and markers are painted where its Projection puts them.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class MapSurface extends View {
    private static final int GROUND_COLOR = 0xffeae6df;

    private GoogleMap googleMap;

    MapSurface(Context context) {
        super(context);
    }

    void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(GROUND_COLOR);
        if (googleMap != null) {
            googleMap.getMapObjects().draw(canvas, googleMap.getProjection(), getResources());
        }
    }
}
