// Stand-in for Google Play services (play-services-maps), which these machines lack: the map of a
// SupportMapFragment. It keeps its markers, polylines, ground overlays, camera and padding, and its view
// paints them. A camera move takes effect at once; animateCamera reports onFinish, and the camera-idle
// listener hears of it, once the animation's duration has passed on the main looper (a move: at the next
// turn of the main looper). A new move cancels a running animation (onCancel). Zoom is kept within 2..21.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapObjects;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final MapObjects mapObjects;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private final int[] padding = new int[4];
    private OnCameraIdleListener onCameraIdleListener;
    private CancelableCallback animationCallback;
    private boolean animating;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        }
    };

    private final Runnable animationEnd = new Runnable() {
        @Override
        public void run() {
            CancelableCallback callback = animationCallback;
            animationCallback = null;
            animating = false;
            if (callback != null) {
                callback.onFinish();
            }
            cameraIdle.run();
        }
    };

    GoogleMap(final View view) {
        this.view = view;
        this.mapObjects = new MapObjects(new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
    }

    public final Marker addMarker(MarkerOptions options) {
        return mapObjects.addMarker(options);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return mapObjects.addPolyline(options);
    }

    public final GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return mapObjects.addGroundOverlay(options);
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final Projection getProjection() {
        return new Projection(cameraPosition, getViewWidth(), getViewHeight(), padding[0], padding[1], padding[2],
                padding[3], getDensity());
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(this);
        cancelAnimation();
        setCamera(next);
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    /**
     * A durationMs of 0 or less is accepted here and clamped to 0, whereas Play services throws
     * IllegalArgumentException unless the duration is strictly positive.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        CameraPosition next = update.apply(this);
        cancelAnimation();
        setCamera(next);
        handler.removeCallbacks(cameraIdle);
        animationCallback = callback;
        animating = true;
        handler.postDelayed(animationEnd, Math.max(0, durationMs));
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    private void cancelAnimation() {
        if (!animating) {
            return;
        }
        handler.removeCallbacks(animationEnd);
        animating = false;
        CancelableCallback callback = animationCallback;
        animationCallback = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    private void setCamera(CameraPosition next) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        cameraPosition = zoom == next.zoom ? next : new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        view.invalidate();
    }

    MapObjects getMapObjects() {
        return mapObjects;
    }

    int[] getPadding() {
        return padding;
    }

    // Before the view is laid out, the map takes the size of the display, as a full-screen map would have.
    int getViewWidth() {
        return view.getWidth() > 0 ? view.getWidth() : displayMetrics().widthPixels;
    }

    int getViewHeight() {
        return view.getHeight() > 0 ? view.getHeight() : displayMetrics().heightPixels;
    }

    float getDensity() {
        return displayMetrics().density;
    }

    private DisplayMetrics displayMetrics() {
        return view.getResources().getDisplayMetrics();
    }
}
