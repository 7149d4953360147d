/*
 * Holds the app's settings as one shared instance, loaded from the system web API for the current
 * user. fetch stores the response body and then hands the response to the caller. isEnableFavorite
 * and getMapSettingJsonString read from that stored body, so they need a fetch that has succeeded.
 */
package tokyo.eventos.livemap.model;

import android.content.Context;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tokyo.eventos.livemap.constant.EMConstants;
import tokyo.eventos.livemap.entity.setting.EMSettingEntity;
import tokyo.eventos.livemap.webapi.EMSystemApi;
import tokyo.eventos.livemap.webapi.EMSystemApiService;

public class EMSettingModel extends EMModel<EMSettingEntity> {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile EMSettingModel instance;

    private EMSettingModel(Context context) {
        super(context);
    }

    public static EMSettingModel getInstance(Context context) {
        if (instance == null) {
            synchronized (EMSettingModel.class) {
                if (instance == null) {
                    // Only the context passed on the first call is kept; later calls return the
                    // same instance unchanged.
                    instance = new EMSettingModel(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void fetch(final Callback<EMSettingEntity> callback) {
        EMSystemApiService service = new EMSystemApi(context).getService();
        Call<EMSettingEntity> call = service.getSettings(EMConstants.USER_UUID);
        // The request runs asynchronously, and both outcomes are forwarded to the caller's
        // callback.
        call.enqueue(new Callback<EMSettingEntity>() {
            @Override
            public void onResponse(Call<EMSettingEntity> call, Response<EMSettingEntity> response) {
                // Stored before the caller's callback runs so that the callback can use the
                // getters. A non-2xx response has no body and keeps the last fetched settings.
                if (response.isSuccessful()) {
                    entity = response.body();
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<EMSettingEntity> call, Throwable t) {
                t.printStackTrace();
                callback.onFailure(call, t);
            }
        });
    }

    public boolean isEnableFavorite() {
        return entity.getData().getGeneral().isEnableFavorite();
    }

    public String getMapSettingJsonString() {
        // Serializes the initial map style object to a JSON string with Gson.
        return new Gson().toJson(entity.getData().getMap().getInitial().getStyle());
    }

}
