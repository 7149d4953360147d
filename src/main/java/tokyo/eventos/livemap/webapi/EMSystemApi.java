/*
 * Builds the Retrofit service for the live-map API from the configured base URL, with a Gson
 * converter.
 */
package tokyo.eventos.livemap.webapi;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tokyo.eventos.livemap.constant.EMConstants;

/**
 * The live-map API over Retrofit, answers parsed by Gson.
 */
public class EMSystemApi {
    private final Context context;

    public EMSystemApi(Context context) {
        this.context = context;
    }

    /**
     * Builds a new Retrofit instance and reads the base URL on each call, so a changed
     * livemap.api.url property applies to the next service. Retrofit rejects a base URL whose path
     * does not end in '/'.
     */
    public EMSystemApiService getService() {
        return new Retrofit.Builder()
                .baseUrl(EMConstants.apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(EMSystemApiService.class);
    }
}
