// Part of the stand-in for Google Play services (play-services-maps), which these machines lack; not a type
// of the real SDK. It keeps the markers, polylines and ground overlays of one stand-in GoogleMap and paints
// them through the map's Projection: ground overlays and polylines in z-index order, markers above them.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MapObjects {
    private static final double METRES_PER_DEGREE = 111319.49;

    private final Runnable onChange;
    private final List<Object> objects = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap defaultMarker;

    public MapObjects(Runnable onChange) {
        this.onChange = onChange;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        objects.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        objects.add(polyline);
        changed();
        return polyline;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay groundOverlay = new GroundOverlay(this, options);
        objects.add(groundOverlay);
        changed();
        return groundOverlay;
    }

    void remove(Object object) {
        if (objects.remove(object)) {
            changed();
        }
    }

    void changed() {
        onChange.run();
    }

    public void draw(Canvas canvas, Projection projection, Resources resources) {
        List<Object> shapes = new ArrayList<>();
        List<Marker> markers = new ArrayList<>();
        for (Object object : objects) {
            if (object instanceof Marker) {
                markers.add((Marker) object);
            } else {
                shapes.add(object);
            }
        }
        // Stable sorts keep insertion order between equal z-indexes.
        Collections.sort(shapes, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return Float.compare(zIndexOf(a), zIndexOf(b));
            }
        });
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.zIndex, b.zIndex);
            }
        });
        for (Object shape : shapes) {
            if (shape instanceof Polyline) {
                drawPolyline(canvas, projection, (Polyline) shape);
            } else {
                drawGroundOverlay(canvas, projection, resources, (GroundOverlay) shape);
            }
        }
        for (Marker marker : markers) {
            drawMarker(canvas, projection, resources, marker);
        }
    }

    private static float zIndexOf(Object shape) {
        return shape instanceof Polyline ? ((Polyline) shape).zIndex : ((GroundOverlay) shape).zIndex;
    }

    private void drawPolyline(Canvas canvas, Projection projection, Polyline polyline) {
        if (polyline.points.size() < 2) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < polyline.points.size(); i++) {
            Point point = projection.toScreenLocation(polyline.points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps and joins differ from the real Polyline, whose defaults are butt caps and
        // mitred joints, so line ends and corners look rounder here than on a real map.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(polyline.width);
        paint.setColor(polyline.color);
        canvas.drawPath(path, paint);
    }

    private void drawGroundOverlay(Canvas canvas, Projection projection, Resources resources, GroundOverlay overlay) {
        Bitmap bitmap = overlay.image.resolve(resources);
        if (!overlay.visible || bitmap == null || overlay.width <= 0f) {
            return;
        }
        Point centre = projection.toScreenLocation(overlay.position);
        // The screen length of the overlay's width, measured along the ground eastwards from its position.
        double lngOffset = overlay.width / (METRES_PER_DEGREE * Math.cos(Math.toRadians(overlay.position.latitude)));
        Point east = projection.toScreenLocation(new LatLng(overlay.position.latitude, overlay.position.longitude + lngOffset));
        float dx = east.x - centre.x;
        float dy = east.y - centre.y;
        float widthPx = (float) Math.hypot(dx, dy);
        float heightPx = Float.isNaN(overlay.height)
                ? widthPx * bitmap.getHeight() / bitmap.getWidth()
                : widthPx * overlay.height / overlay.width;
        canvas.save();
        canvas.translate(centre.x, centre.y);
        canvas.rotate((float) Math.toDegrees(Math.atan2(dy, dx)));
        RectF bounds = new RectF(-overlay.anchorU * widthPx, -overlay.anchorV * heightPx,
                (1f - overlay.anchorU) * widthPx, (1f - overlay.anchorV) * heightPx);
        paint.reset();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, null, bounds, paint);
        canvas.restore();
    }

    private void drawMarker(Canvas canvas, Projection projection, Resources resources, Marker marker) {
        if (!marker.visible) {
            return;
        }
        Bitmap bitmap = marker.icon != null ? marker.icon.resolve(resources) : null;
        if (bitmap == null) {
            bitmap = defaultMarker(resources);
        }
        Point point = projection.toScreenLocation(marker.position);
        canvas.save();
        canvas.translate(point.x, point.y);
        if (marker.flat) {
            // A flat marker lies on the ground, so it turns with the map's bearing.
            LatLng north = new LatLng(marker.position.latitude + 0.001, marker.position.longitude);
            Point up = projection.toScreenLocation(north);
            canvas.rotate((float) Math.toDegrees(Math.atan2(up.x - point.x, point.y - up.y)));
        }
        paint.reset();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, -marker.anchorU * bitmap.getWidth(), -marker.anchorV * bitmap.getHeight(), paint);
        canvas.restore();
    }

    private Bitmap defaultMarker(Resources resources) {
        if (defaultMarker == null) {
            float density = resources.getDisplayMetrics().density;
            int width = Math.round(22 * density);
            int height = Math.round(36 * density);
            defaultMarker = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultMarker);
            Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
            pin.setColor(0xffea4335);
            float radius = width / 2f;
            Path path = new Path();
            path.moveTo(width / 2f, height);
            path.lineTo(width * 0.1f, radius * 1.3f);
            path.lineTo(width * 0.9f, radius * 1.3f);
            path.close();
            canvas.drawPath(path, pin);
            canvas.drawCircle(radius, radius, radius, pin);
            pin.setColor(0xff8b1a10);
            canvas.drawCircle(radius, radius, radius / 3f, pin);
        }
        return defaultMarker;
    }
}
