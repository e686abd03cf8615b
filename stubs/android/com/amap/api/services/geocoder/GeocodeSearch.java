// Stand-in for AMap's GeocodeSearch (the real SDK is not used here): reverse queries go to the host's Geocoder.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.HostGeocoder;

public class GeocodeSearch {
    /** AMap's own coordinate system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Looks up the address at the query's point; the listener hears on the main thread. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        HostGeocoder.lookup(context,
                geocoder -> geocoder.getFromLocation(query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1),
                (addresses, code) -> {
                    RegeocodeAddress address = new RegeocodeAddress(addresses.isEmpty() ? null : addresses.get(0));
                    if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(query, address), code);
                });
    }
}
