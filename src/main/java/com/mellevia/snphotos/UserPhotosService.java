/*
 * Declares the Retrofit endpoints for user photo records; every call takes a header map, which the
 * callers fill from PhotosPresenter.sHeaders. Flowable methods run through the RxJava2 adapter,
 * Call methods are enqueued by the caller.
 */
package com.mellevia.snphotos;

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

    /**
     * Gets all the user's photos
     *
     * @return Flowable of UserPhoto's
     */
    @GET("userPhotos")
    Flowable<List<UserPhoto>> getUserPhotos(@HeaderMap Map<String, String> headers);

    /**
     * Passes the user id as the user_id query parameter; deletePhoto uses it to find the record
     * for an index.
     */
    @GET("userPhotos/photosFromUser")
    Flowable<List<UserPhoto>> getUserPhotosFromUser(@HeaderMap Map<String, String> headers, @Query("user_id") int userId);

    @DELETE("userPhotos")
    Call<ResponseBody> deleteUserPhoto(@HeaderMap Map<String, String> headers, @Query("user_id") int userId, @Query("photo_index") int photoIndex);

    /**
     * Called from UploadPhotoTask with the Firebase download URL as path.
     */
    @FormUrlEncoded
    @POST("userPhotos")
    Flowable<UserPhoto> storeUserPhoto(@HeaderMap Map<String, String> headers, @Field("user_id") int userId, @Field("photo_index") int photoIndex, @Field("path") String path);

    @FormUrlEncoded
    @PUT("userPhotos/updatePath")
    Call<ResponseBody> updatePath(@HeaderMap Map<String, String> headers, @Field("user_id") int userId, @Field("photo_index") int photoIndex, @Field("path") String path);

    /**
     * deletePhoto sends the deleted index here, after deleteUserPhoto has answered.
     */
    @FormUrlEncoded
    @PUT("userPhotos/updateIndexes")
    Call<ResponseBody> updateIndexes(@HeaderMap Map<String, String> headers, @Field("user_id") int userId, @Field("initial_index") int initialIndex);
}
