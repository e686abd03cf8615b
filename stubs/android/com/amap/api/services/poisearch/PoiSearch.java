// Stand-in for AMap's PoiSearch (the real SDK is not used here): place searches go to the host's Geocoder.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.HostGeocoder;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        private final String city;

        /** type (an AMap place category) is not used here. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;

        /** The radius is left to the host geocoder. */
        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
        }
    }

    private static final int MAX_RESULTS = 10;

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * With a bound, finds the places near its centre; without, the places named by the keyword
     * (the city put first when given). The listener hears on the main thread.
     */
    public void searchPOIAsyn() {
        SearchBound near = bound;
        String name = query.city == null || query.city.isEmpty() ? query.keyword : query.city + " " + query.keyword;
        HostGeocoder.lookup(context,
                geocoder -> near != null
                        ? geocoder.getFromLocation(near.center.getLatitude(), near.center.getLongitude(), MAX_RESULTS)
                        : geocoder.getFromLocationName(name, MAX_RESULTS),
                (addresses, code) -> {
                    ArrayList<PoiItem> pois = new ArrayList<>();
                    for (Address address : addresses) pois.add(new PoiItem(address));
                    if (listener != null) listener.onPoiSearched(new PoiResult(pois), code);
                });
    }
}
