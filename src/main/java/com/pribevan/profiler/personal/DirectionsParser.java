package com.pribevan.profiler.personal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions JSON reply. Each route becomes the list of its points, decoded from the
 * encoded polyline of every step of every leg, each point a map of "lat" and "lng" as text. The
 * steps' html_instructions replace Map_draw_route.routeInstructions.
 */
public class DirectionsParser {

    public List<List<HashMap>> parseRoutes(JSONObject json) throws JSONException {
        List<List<HashMap>> routes = new ArrayList<List<HashMap>>();
        Map_draw_route.routeInstructions.clear();
        JSONArray jsonRoutes = json.getJSONArray("routes");
        for (int r = 0; r < jsonRoutes.length(); r++) {
            List<HashMap> path = new ArrayList<HashMap>();
            JSONArray legs = jsonRoutes.getJSONObject(r).getJSONArray("legs");
            for (int l = 0; l < legs.length(); l++) {
                JSONArray steps = legs.getJSONObject(l).getJSONArray("steps");
                for (int s = 0; s < steps.length(); s++) {
                    JSONObject step = steps.getJSONObject(s);
                    Map_draw_route.routeInstructions.add(step.optString("html_instructions"));
                    decodePolyline(step.getJSONObject("polyline").getString("points"), path);
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /** Google's encoded polyline: per point, zig-zag varints of 5-bit chunks (+63) for the lat and lng deltas in 1e-5 degrees. */
    private void decodePolyline(String encoded, List<HashMap> path) {
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            HashMap<String, String> point = new HashMap<String, String>();
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            path.add(point);
        }
    }
}
