package sk.zalmezo.mdshared.items;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A route: its start, via points, end, and the path between them in the encoded polyline format.
 */
public class Route {
    public LatLng start;
    public LatLng end;
    public ArrayList<LatLng> viapoints = new ArrayList<>();
    public String route;

    /**
     * Decodes the encoded polyline: each point is a latitude and a longitude difference in
     * 1e-5 degrees, zig-zag signed and written in 5-bit chunks plus 63, low chunks first.
     */
    public ArrayList<LatLng> getPath() {
        ArrayList<LatLng> path = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < route.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int result = 0;
                int shift = 0;
                int b;
                do {
                    b = route.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            path.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return path;
    }
}
