/*
 * Declares Retrofit endpoints for Facebook profile records keyed by the external Facebook id
 * string. One fetches a record, one stores it with profile details and the linked app user id, and
 * one changes its user id. All three send the caller's header map, and the update returns a raw
 * Call to execute or enqueue.
 */
package com.mellevia.appgelica.model.facebookUser;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface FacebookUsersService {

    @GET("facebookUsers/{facebookUser}")
    Observable<FacebookUser> getFacebookUser(
            @HeaderMap Map<String, String> headers,
            @Path("facebookUser") String facebookId
    );

    /**
     * is_connected is an int field rather than a boolean, so the caller chooses the numeric value
     * that is sent.
     */
    @FormUrlEncoded
    @POST("facebookUsers")
    Observable<FacebookUser> storeFacebookUser(
            @HeaderMap Map<String, String> headers,
            @Field("facebook_id") String facebookId,
            @Field("user_id") long userId,
            @Field("name") String name,
            @Field("gender") String gender,
            @Field("is_connected") int isConnected,
            @Field("locale") String locale,
            @Field("city") String city,
            @Field("state") String state,
            @Field("country") String country
    );

    @FormUrlEncoded
    @PUT("facebookUsers/{facebookUser}")
    Call<ResponseBody> updateFacebookUser(
            @HeaderMap Map<String, String> headers,
            @Path("facebookUser") String facebookId,
            @Field("user_id") long userId
    );
}
