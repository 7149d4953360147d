/*
 * Two GET calls resolved against the base URL, each sending the user UUID as the user_uuid query
 * parameter and parsed by Gson into its entity.
 */
package tokyo.eventos.livemap.webapi;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tokyo.eventos.livemap.entity.setting.EMSettingEntity;
import tokyo.eventos.livemap.entity.venue.EMVenueEntity;

public interface EMSystemApiService {

    @GET("settings")
    Call<EMSettingEntity> getSettings(@Query("user_uuid") String userUuid);

    @GET("venues")
    Call<EMVenueEntity> getVenues(@Query("user_uuid") String userUuid);
}
