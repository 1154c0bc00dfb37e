// Stand-in for Google Play services (play-services-maps), which these machines lack: a camera move, made by
// CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera to the map's current camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(GoogleMap map);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(GoogleMap map) {
        return move.apply(map);
    }
}
