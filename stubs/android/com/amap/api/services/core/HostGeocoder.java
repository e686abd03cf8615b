// Part of the AMap search stand-in: runs a lookup on the host's android.location.Geocoder off the main thread.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HostGeocoder {
    /** AMap's answer codes: success, and a failed network call. */
    public static final int SUCCESS = 1000;
    public static final int NETWORK_ERROR = 1804;

    public interface Lookup {
        List<Address> find(Geocoder geocoder) throws IOException;
    }

    public interface Answer {
        void onFound(List<Address> addresses, int code);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private HostGeocoder() {}

    /** Runs lookup on a background thread and hands its addresses (none on failure) to answer on the main thread. */
    public static void lookup(Context context, Lookup lookup, Answer answer) {
        Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        EXECUTOR.execute(() -> {
            List<Address> found;
            int code = SUCCESS;
            try {
                found = lookup.find(geocoder);
            } catch (IOException e) {
                found = null;
                code = NETWORK_ERROR;
            }
            List<Address> addresses = found == null ? Collections.emptyList() : found;
            int answerCode = code;
            new Handler(Looper.getMainLooper()).post(() -> answer.onFound(addresses, answerCode));
        });
    }
}
