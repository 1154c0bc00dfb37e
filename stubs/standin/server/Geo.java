// Stand-in for the app's backend and Google's web APIs: distances, service areas, polylines and
// the route picture the backend renders for a finished trip.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Geo {

    private Geo() {
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0088;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Even-odd test of a point against {lat, lng} corners. */
    static boolean inPolygon(double lat, double lng, List<double[]> corners) {
        boolean inside = false;
        for (int i = 0, j = corners.size() - 1; i < corners.size(); j = i++) {
            double[] a = corners.get(i);
            double[] b = corners.get(j);
            if ((a[0] > lat) != (b[0] > lat) && lng < (b[1] - a[1]) * (lat - a[0]) / (b[0] - a[0]) + a[1]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** The straight line between two points cut into pieces of about stepKm. */
    static List<double[]> line(double lat1, double lng1, double lat2, double lng2, double stepKm) {
        // Routes here are straight lines cut into at most 201 points, unlike Google's polylines,
        // which follow roads.
        int pieces = (int) Math.max(1, Math.min(200, Math.ceil(km(lat1, lng1, lat2, lng2) / stepKm)));
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= pieces; i++) {
            double f = (double) i / pieces;
            points.add(new double[]{lat1 + (lat2 - lat1) * f, lng1 + (lng2 - lng1) * f});
        }
        return points;
    }

    /** Google's encoded polyline format. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** "850 m" / "12.4 km", as Google writes distances. */
    static String distanceText(long metres) {
        if (metres < 1000) {
            return metres + " m";
        }
        double km = metres / 1000.0;
        return km >= 100 ? Math.round(km) + " km" : String.format(Locale.US, "%.1f km", km);
    }

    /** "1 min" / "25 mins" / "1 hour 5 mins", as Google writes durations. */
    static String durationText(long seconds) {
        long mins = Math.max(1, Math.round(seconds / 60.0));
        long hours = mins / 60;
        mins = mins % 60;
        String m = mins + (mins == 1 ? " min" : " mins");
        if (hours == 0) {
            return m;
        }
        return hours + (hours == 1 ? " hour" : " hours") + (mins == 0 ? "" : " " + m);
    }

    /** A PNG picture of a route: a light grid, the route in blue, start green, end red. */
    static byte[] routePng(List<double[]> route, int width, int height) {
        int[] px = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                px[y * width + x] = (x % 40 == 0 || y % 40 == 0) ? 0xDDDDDD : 0xF4F4F0;
            }
        }
        if (!route.isEmpty()) {
            double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
            for (double[] p : route) {
                minLat = Math.min(minLat, p[0]);
                maxLat = Math.max(maxLat, p[0]);
                minLng = Math.min(minLng, p[1]);
                maxLng = Math.max(maxLng, p[1]);
            }
            double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-4);
            double scale = Math.min(width, height) * 0.8 / span;
            double cx = (minLng + maxLng) / 2;
            double cy = (minLat + maxLat) / 2;
            int[] xs = new int[route.size()];
            int[] ys = new int[route.size()];
            for (int i = 0; i < route.size(); i++) {
                xs[i] = (int) Math.round(width / 2.0 + (route.get(i)[1] - cx) * scale);
                ys[i] = (int) Math.round(height / 2.0 - (route.get(i)[0] - cy) * scale);
            }
            for (int i = 1; i < route.size(); i++) {
                drawLine(px, width, height, xs[i - 1], ys[i - 1], xs[i], ys[i], 0x1E63D6);
            }
            dot(px, width, height, xs[0], ys[0], 0x2E9E44);
            dot(px, width, height, xs[route.size() - 1], ys[route.size() - 1], 0xD63A2E);
        }
        return png(px, width, height);
    }

    private static void drawLine(int[] px, int w, int h, int x0, int y0, int x1, int y1, int rgb) {
        int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            for (int ox = -1; ox <= 1; ox++) {
                for (int oy = -1; oy <= 1; oy++) {
                    set(px, w, h, x0 + ox, y0 + oy, rgb);
                }
            }
            if (x0 == x1 && y0 == y1) {
                return;
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    private static void dot(int[] px, int w, int h, int cx, int cy, int rgb) {
        for (int x = -6; x <= 6; x++) {
            for (int y = -6; y <= 6; y++) {
                if (x * x + y * y <= 36) {
                    set(px, w, h, cx + x, cy + y, rgb);
                }
            }
        }
    }

    private static void set(int[] px, int w, int h, int x, int y, int rgb) {
        if (x >= 0 && y >= 0 && x < w && y < h) {
            px[y * w + x] = rgb;
        }
    }

    private static byte[] png(int[] px, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int c = px[y * w + x];
                    z.write(c >> 16 & 0xff);
                    z.write(c >> 8 & 0xff);
                    z.write(c & 0xff);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }
}
