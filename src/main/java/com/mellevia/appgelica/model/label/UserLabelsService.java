package com.mellevia.appgelica.model.label;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Retrofit interface for user labels; both calls return a raw Call that does nothing until
 * executed or enqueued.
 */
public interface UserLabelsService {

    /**
     * Almacena una nueva etiqueta de usuario
     *
     * @param headers
     * @param userId
     * @param labelId
     * @return
     */
    @FormUrlEncoded
    @POST("userLabels")
    Call<ResponseBody> storeUserLabel(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") long userId,
            @Field("label_id") long labelId
    );

    /**
     * Actualiza una etiqueta de usuario
     *
     * @param headers
     * @param userId
     * @param labelId
     * @param shared
     * @return
     */
    @FormUrlEncoded
    @PUT("userLabels")
    Call<ResponseBody> updateUserLabel(
        @HeaderMap Map<String, String> headers,
        @Field("user_id") long userId,
        @Field("label_id") long labelId,
        @Field("shared") int shared
    );
}
