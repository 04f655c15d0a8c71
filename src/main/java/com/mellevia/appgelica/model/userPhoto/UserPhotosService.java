/*
 * Declares the Retrofit endpoints for user photos. Each photo is addressed by a user id and a
 * photo index rather than by its own id. Lists come back as Flowables and a newly stored photo as
 * a Flowable of the saved item. Edits and deletions return raw Calls that the caller must run.
 */
package com.mellevia.appgelica.model.userPhoto;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface UserPhotosService {

    @GET("userPhotos")
    Flowable<List<UserPhoto>> getUserPhotos(
            @HeaderMap Map<String, String> headers
    );

    /**
     * Sends only the user and a starting index. How the server renumbers the remaining photos is
     * not decided on the client.
     */
    @FormUrlEncoded
    @PUT("userPhotos/updateIndexes")
    Call<ResponseBody> updateIndexes(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") int userId,
            @Field("initial_index") int initialIndex
    );

    /**
     * The photo to remove is picked by the user_id and photo_index pair, sent as query parameters.
     */
    @DELETE("userPhotos")
    Call<ResponseBody> deleteUserPhoto(
            @HeaderMap Map<String, String> headers,
            @Query("user_id") int userId,
            @Query("photo_index") int photoIndex
    );

    @GET("userPhotos/photosFromUser")
    Flowable<List<UserPhoto>> getUserPhotosFromUser(
            @HeaderMap Map<String, String> headers,
            @Query("user_id") int userId
    );

    /**
     * Replaces the stored path of the photo at that index in place, without creating a new record.
     */
    @FormUrlEncoded
    @PUT("userPhotos/updatePath")
    Call<ResponseBody> updatePath(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") int userId,
            @Field("photo_index") int photoIndex,
            @Field("path") String path
    );

    @GET("userPhotos/latest")
    Flowable<List<UserPhoto>> getLatest(
            @HeaderMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("userPhotos")
    Flowable<UserPhoto> storeUserPhoto(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") int userId,
            @Field("photo_index") int index,
            @Field("path") String path
    );
}
