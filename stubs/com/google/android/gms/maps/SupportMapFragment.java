// Stand-in for Google Play services (play-services-maps), which these machines lack: a fragment whose view
// is a map. Its GoogleMap exists from onCreateView to onDestroyView; getMapAsync hands it over on the main
// looper (callbacks made before the view exists wait for it).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap googleMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface mapSurface = new MapSurface(inflater.getContext());
        googleMap = new GoogleMap(mapSurface);
        mapSurface.setGoogleMap(googleMap);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
        return mapSurface;
    }

    @Override
    public void onDestroyView() {
        googleMap = null;
        super.onDestroyView();
    }

    /**
     * Unlike the real fragment, which throws IllegalStateException when called off the main
     * thread, this stub accepts calls from any thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (googleMap == null) {
            pendingCallbacks.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap map = googleMap;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A view destroyed in the meantime takes its map with it.
                if (googleMap == map) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
