package com.mellevia.appgelica.model.usage;

import io.reactivex.Observable;

import java.util.List;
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
import retrofit2.http.Query;

/**
 * Retrofit interface for app usage records; day and timestamps are sent as strings exactly as the
 * caller formats them.
 */
public interface UsagesService {

    /**
     * Obtiene y guarda el uso de una aplicación por un usuario
     *
     * @param headers
     * @param deviceId
     * @param appPackage
     * @param day
     * @param duration
     * @param createdAt
     * @param updatedAt
     * @return
     */
    @FormUrlEncoded
    @POST("usages")
    Observable<Usage> storeUsage(
            @HeaderMap Map<String, String> headers,
            @Field("device_id") String deviceId,
            @Field("application_package") String appPackage,
            @Field("day") String day,
            @Field("duration") int duration,
            @Field("created_at") String createdAt,
            @Field("updated_at") String updatedAt
    );

    /**
     * Actualiza el tiempo de uso de una aplicación
     *
     * @param headers
     * @param usageId
     * @param duration
     * @return
     */
    @FormUrlEncoded
    @PUT("usages/{usage}")
    Call<ResponseBody> updateUsage(
            @HeaderMap Map<String, String> headers,
            @Path("usage") long usageId,
            @Field("duration") int duration
    );

    /**
     * Obtiene el uso de una aplicación de parte de un usuario
     *
     * @param headers
     * @param deviceId
     * @param appPackage
     * @param day
     * @return
     */
    @GET("usages/usage")
    Observable<Usage> getUsage(
            @HeaderMap Map<String, String> headers,
            @Query("device_id") String deviceId,
            @Query("application_package") String appPackage,
            @Query("day") String day
    );

    /**
     * Obtiene todos los usos de aplicaciones.
     *
     * @param headers
     * @return
     */
    @GET("usages")
    Observable<List<Usage>> getUsages(
            @HeaderMap Map<String, String> headers
    );

    /**
     * Obtiene todos los usos de aplicaciones de un dispositivo.
     *
     * @param headers
     * @param deviceId
     * @return
     */
    @GET("usages/{device}")
    Observable<List<Usage>> getUsagesFromDevice(
            @HeaderMap Map<String, String> headers,
            @Path("device") String deviceId
    );
}
