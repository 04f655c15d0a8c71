package com.mellevia.appgelica.model.label;

import io.reactivex.Observable;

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
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface for qualifications; every method takes a header map added to each request,
 * and the relative paths resolve against the base URL of the Retrofit instance that creates it.
 */
public interface QualificationsService {

    /**
     * Obtiene y guarda la calificación hecha a un usuario
     *
     * @param headers
     * @param userId
     * @param appPackage
     * @param qualityId
     * @param labelId
     * @return
     */
    @FormUrlEncoded
    @POST("qualifications")
    Observable<Qualification> storeQualification(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") long userId,
            @Field("application_package") String appPackage,
            @Field("quality_id") long qualityId,
            @Field("label_id") long labelId
    );

    /**
     * Actualiza una calificación
     *
     * @param headers
     * @param userId
     * @param appPackage
     * @param qualityId
     * @param labelId
     * @return
     */
    @FormUrlEncoded
    @PUT("qualifications")
    Call<ResponseBody> updateQualification(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") long userId,
            @Field("application_package") String appPackage,
            @Field("quality_id") long qualityId,
            @Field("label_id") long labelId
    );

    /**
     * Obtiene las calificaciones de una aplicación para un usuario.
     *
     * @param headers
     * @param currentApp
     * @param userId
     * @return
     */
    @GET("applications/{application}/qualifications")
    Observable<List<Qualification>> getQualifications(
            @HeaderMap Map<String, String> headers,
            @Path("application") String currentApp,
            @Query("user_id") long userId
    );

    /**
     * Obtiene todas las calificaciones hechas por un usuario.
     *
     * @param headers
     * @param userId
     * @return
     */
    @GET("users/{user}/qualifications")
    Observable<List<Qualification>> getQualificationsFromUser(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId
    );

    /**
     * Elimina una calificación
     *
     * @param headers
     * @param userId
     * @param packageName
     * @param labelId
     * @return
     */
    @DELETE("qualifications")
    Call<ResponseBody> deleteQualification(
            @HeaderMap Map<String, String> headers,
            @Query("user_id") long userId,
            @Query("application_package") String packageName,
            @Query("label_id") long labelId
    );
}
