package com.driver.ui.utilities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.driver.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fetches a driving route from the Google Directions API and keeps it as two polylines: the route in
 * the start colour, and above it a line in the end colour that startAnim sweeps once from the start of
 * the route to its end. The map fragment adds the polylines to the map when onRouteFatchEnd arrives.
 */
public class MapRouteHandler {
    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json?origin=%s,%s&destination=%s,%s&key=%s";
    private static final int ID_DIRECTIONS = 4;
    private static final double EARTH_RADIUS = 6371009;
    // A driver farther than this from the route has left it.
    private static final double OFF_ROUTE_DISTANCE = 50;
    // The heading looks at the first route point at least this far ahead.
    private static final double HEADING_DISTANCE = 10;
    private static final float ROUTE_WIDTH_DP = 5f;
    private static final long ANIMATION_DURATION = 2000;
    private static final long ANIMATION_FRAME = 32;

    private Activity activity;
    private LinkedHashMap<PolylineOptions, Polyline> polylineList = new LinkedHashMap<>();
    private List<LatLng> routePoints = new ArrayList<>();
    private LatLngBounds bound;
    private PolylineOptions animatedPolylineOptions;
    private int requestCount;
    private Handler animationHandler = new Handler(Looper.getMainLooper());
    private Runnable animationRunnable;

    public interface MapRouteListener {
        void onRouteFatchStart(boolean isForAll);

        void onRouteFatchEnd();
    }

    public MapRouteHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * The previous route is replaced by the answer; an answer without a route leaves none, so
     * isNeedRouteFatchAgain asks for it again on the next location. Only the latest request's answer is
     * used.
     */
    public void drawRoute(LatLng start, LatLng end, final int startLineColor, final int endLineColor, final MapRouteListener listener, boolean isForAll) {
        // Each call takes a new number. An answer whose number is no longer the latest is dropped
        // in the listener.
        final int request = ++requestCount;
        listener.onRouteFatchStart(isForAll);

        String url = String.format(DIRECTIONS_URL, String.valueOf(start.latitude), String.valueOf(start.longitude),
                String.valueOf(end.latitude), String.valueOf(end.longitude), activity.getString(R.string.browser_key));
        WebRequest webRequest = new WebRequest(ID_DIRECTIONS, url, "GET");
        webRequest.send(activity, new WebServiceResponseListener() {
            @Override
            public void onWebRequestCall(WebRequest webRequest) {

            }

            @Override
            public void onWebRequestPreResponse(WebRequest webRequest) {

            }

            @Override
            public void onWebRequestResponse(WebRequest webRequest) {
                if (request != requestCount) {
                    return;
                }
                // Clearing the old route also stops its sweep. It runs even for a failed answer,
                // which then leaves no route.
                removePreviousPolyLine();
                List<LatLng> points = null;
                if (webRequest.getWebRequestException() == null && webRequest.getResponseCode() == 200) {
                    points = parseRoute(webRequest.getResponseString());
                }
                // One point forms no segment; distanceToRoute, getHeadingPoint and startAnim all
                // need at least two.
                if (points != null && points.size() > 1) {
                    setRoute(points, startLineColor, endLineColor);
                }
                listener.onRouteFatchEnd();
            }
        });
    }

    private void setRoute(List<LatLng> points, int startLineColor, int endLineColor) {
        routePoints = points;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        bound = builder.build();

        float width = ROUTE_WIDTH_DP * activity.getResources().getDisplayMetrics().density;
        PolylineOptions routeOptions = new PolylineOptions().addAll(points).color(startLineColor).width(width).zIndex(1f);
        // The swept line starts empty; startAnim gives it its points.
        animatedPolylineOptions = new PolylineOptions().color(endLineColor).width(width).zIndex(2f);
        // The LinkedHashMap keeps the route before the swept line. Values stay null until a
        // Polyline is stored for a key; startAnim does nothing before that.
        polylineList.put(routeOptions, null);
        polylineList.put(animatedPolylineOptions, null);
    }

    /**
     * Points of routes[0].overview_polyline, or null when the answer holds no route.
     */
    private List<LatLng> parseRoute(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (!"OK".equalsIgnoreCase(object.optString("status"))) {
                return null;
            }
            JSONArray routes = object.getJSONArray("routes");
            if (routes.length() == 0) {
                return null;
            }
            String encoded = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
            return decodePolyline(encoded);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Google's encoded polyline format: each coordinate is a zig-zag encoded difference from the
     * previous one, in 1e-5 degrees, written in 5-bit chunks offset by 63.
     */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Values come in lat/lng pairs, each a difference added to the running total in 1e-5
        // degrees. For example, a total of 3850000 gives latitude 38.5.
        while (index < encoded.length()) {
            int[] next = decodeValue(encoded, index);
            lat += next[0];
            next = decodeValue(encoded, next[1]);
            lng += next[0];
            index = next[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    private static int[] decodeValue(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            // The low five bits are data, least significant chunk first; a set 0x20 bit means
            // another chunk follows.
            chunk = encoded.charAt(index++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        // The low bit carries the sign. For example, result 5 gives ~2 = -3, and result 6 gives 3.
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }

    public LinkedHashMap<PolylineOptions, Polyline> getPolylineList() {
        return polylineList;
    }

    public LatLngBounds getBound() {
        return bound;
    }

    public boolean isNeedRouteFatchAgain(LatLng location) {
        // Without a route this always asks for a new fetch; with one, it asks only when the driver
        // is more than 50 m from the route.
        return routePoints.size() < 2 || distanceToRoute(location)[0] > OFF_ROUTE_DISTANCE;
    }

    /**
     * The first route point at least HEADING_DISTANCE beyond the driver's place on the route, and the
     * point after it (or the route's end), or null without a route.
     */
    public LatLng[] getHeadingPoint(LatLng location) {
        if (routePoints.size() < 2) {
            return null;
        }
        // Segment i runs from routePoints[i] to routePoints[i + 1], so the search starts at that
        // segment's end point.
        int segment = (int) distanceToRoute(location)[1];
        int last = routePoints.size() - 1;
        // When no later point is far enough away, the route's last point is used, and both
        // returned points are that point.
        int ahead = last;
        for (int i = segment + 1; i <= last; i++) {
            if (distance(location, routePoints.get(i)) >= HEADING_DISTANCE) {
                ahead = i;
                break;
            }
        }
        return new LatLng[]{routePoints.get(ahead), routePoints.get(Math.min(ahead + 1, last))};
    }

    /**
     * Distance in metres from the point to the nearest segment of the route, and that segment's index.
     */
    private double[] distanceToRoute(LatLng point) {
        double best = Double.MAX_VALUE;
        // With fewer than two points the loop does not run, and the distance stays
        // Double.MAX_VALUE; both callers check the size first.
        int bestSegment = 0;
        for (int i = 0; i < routePoints.size() - 1; i++) {
            double d = distanceToSegment(point, routePoints.get(i), routePoints.get(i + 1));
            if (d < best) {
                best = d;
                bestSegment = i;
            }
        }
        return new double[]{best, bestSegment};
    }

    // Flat-earth approximation around the point, good over the few hundred metres that matter here.
    private static double distanceToSegment(LatLng point, LatLng a, LatLng b) {
        // The point is the origin, x points east and y north, in metres. The cosine shrinks
        // longitude degrees away from the equator.
        double cosLat = Math.cos(Math.toRadians(point.latitude));
        double ax = Math.toRadians(a.longitude - point.longitude) * cosLat * EARTH_RADIUS;
        double ay = Math.toRadians(a.latitude - point.latitude) * EARTH_RADIUS;
        double bx = Math.toRadians(b.longitude - point.longitude) * cosLat * EARTH_RADIUS;
        double by = Math.toRadians(b.latitude - point.latitude) * EARTH_RADIUS;
        double dx = bx - ax;
        double dy = by - ay;
        double lengthSquared = dx * dx + dy * dy;
        // t is the origin's projection onto the segment, clamped to [0, 1], so the nearest place
        // may be an end point. A zero-length segment measures to a.
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }

    /**
     * Haversine great-circle distance in metres.
     */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng));
    }

    /**
     * Sweeps the end-colour line once over the route: its head runs from the start to the end in the
     * first half of the animation, and its tail follows in the second half, leaving it empty.
     */
    public void startAnim() {
        // Stopping any running sweep first keeps two sweeps from drawing on the same line.
        stopAnim();
        final Polyline animatedPolyline = animatedPolylineOptions == null ? null : polylineList.get(animatedPolylineOptions);
        if (animatedPolyline == null || routePoints.size() < 2) {
            return;
        }
        // The sweep works on its own copy, so a later route cannot change its points mid-sweep.
        final List<LatLng> points = new ArrayList<>(routePoints);
        // Progress is taken from elapsed uptime, not from the frame count, so a late frame jumps
        // ahead instead of slowing the sweep.
        final long startTime = SystemClock.uptimeMillis();
        animationRunnable = new Runnable() {
            @Override
            public void run() {
                float fraction = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ANIMATION_DURATION);
                int last = points.size() - 1;
                // For example, with 10 points (last = 9): at fraction 0.25 the head is round(4.5)
                // = 5 and the tail 0; at 0.75 the head is 9 and the tail 5; at 1 both are 9, so
                // the line is empty.
                int head = Math.round(Math.min(1f, fraction * 2f) * last);
                int tail = Math.round(Math.max(0f, fraction * 2f - 1f) * last);
                // subList's end is exclusive, hence head + 1. When tail equals head only one point
                // would remain, so the line is emptied instead.
                animatedPolyline.setPoints(tail < head ? points.subList(tail, head + 1) : new ArrayList<LatLng>());
                if (fraction < 1f) {
                    animationHandler.postDelayed(this, ANIMATION_FRAME);
                }
            }
        };
        animationHandler.post(animationRunnable);
    }

    private void stopAnim() {
        if (animationRunnable != null) {
            animationHandler.removeCallbacks(animationRunnable);
            // Cleared so that a second stopAnim does nothing.
            animationRunnable = null;
        }
    }

    public void removePreviousPolyLine() {
        stopAnim();
        // Only options that received a Polyline have anything to remove from the map.
        for (Polyline polyline : polylineList.values()) {
            if (polyline != null) {
                polyline.remove();
            }
        }
        polylineList.clear();
        // With no points, isNeedRouteFatchAgain returns true and getHeadingPoint returns null
        // until a new route arrives.
        routePoints = new ArrayList<>();
        bound = null;
        animatedPolylineOptions = null;
    }
}
