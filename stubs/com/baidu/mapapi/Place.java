// Stand-in helper (no SDK class): the cities and places the map SDK stand-in knows, from places.tsv.
package com.baidu.mapapi;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Place {
    public final String name, adCode;
    /** The place's city; null on a city row. */
    public final String city;
    public final LatLng location;
    private static List<Place> all;

    private Place(String[] f) {
        name = f[0];
        adCode = f[1];
        location = new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3]));
        city = f.length > 4 ? f[4] : null;
    }

    /** Cities first, then places, in file order. */
    public static synchronized List<Place> all() {
        if (all == null) {
            List<Place> list = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    Place.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
                for (String s; (s = r.readLine()) != null; ) {
                    if (!s.isEmpty()) list.add(new Place(s.split("\t")));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            all = list;
        }
        return all;
    }

    /** A city name without "(辖区)"/"(辖县)" and a trailing 市; "" for null. */
    public static String norm(String s) {
        if (s == null) return "";
        s = s.replace("(辖区)", "").replace("(辖县)", "");
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }
}
