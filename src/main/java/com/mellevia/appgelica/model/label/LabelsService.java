/*
 * Declares Retrofit endpoints around labels. They look up labels attached to a user or
 * application, list the applications or users under a label, and create and rename labels. They
 * also list labels with qualifications for a language, an application's top labels, and the labels
 * a user is using: LabelQS from labelsUsing, LabelQ from labelsUsingShared. Every method sends the
 * caller's header map. Reads and creation return RxJava Observables, while the rename returns a
 * raw Call.
 */
package com.mellevia.appgelica.model.label;

import com.mellevia.appgelica.model.application.ApplicationL;
import com.mellevia.appgelica.model.user.UserL;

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

public interface LabelsService {

    /**
     * Uses the same labels path as getLabels but adds user_id and application_package as query
     * parameters. Retrofit leaves a null package out of the query, while the primitive user id is
     * always sent.
     */
    @GET("labels")
    Observable<List<Label>> getAppOrUserLabels(
            @HeaderMap Map<String, String> headers,
            @Query("user_id") long userId,
            @Query("application_package") String applicationPackage
    );

    @GET("labels/{label}/applications")
    Observable<List<ApplicationL>> getLabelApps(
            @HeaderMap Map<String, String> headers,
            @Path("label") long labelId
    );

    @GET("labels/{label}/users")
    Observable<List<UserL>> getLabelUsers(
            @HeaderMap Map<String, String> headers,
            @Path("label") long labelId
    );

    @FormUrlEncoded
    @POST("labels")
    Observable<Label> storeLabel(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") long userId,
            @Field("language_id") long languageId,
            @Field("name") String labelName
    );

    @GET("labels")
    Observable<List<Label>> getLabels(
            @HeaderMap Map<String, String> headers
    );

    // Get labels with qualifications from server
    @GET("labelsWithQualifications")
    Observable<List<LabelQ>> getLabelsWithQualifications(
            @HeaderMap Map<String, String> headers,
            @Query("language_id") long languageId
            );

    @GET("applications/{application}/topLabels")
    Observable<List<TopLabel>> getTopLabels(
            @HeaderMap Map<String, String> headers,
            @Path("application") String applicationPackage
    );

    @GET("users/{user}/labelsUsingShared")
    Observable<List<LabelQ>> getSharedLabelsUserIsUsing(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId
    );

    @FormUrlEncoded
    @PUT("labels/{label}")
    Call<ResponseBody> updateLabel(
            @HeaderMap Map<String, String> headers,
            @Path("label") long labelId,
            @Field("name") String name
    );

    /**
     * Unlike labelsUsingShared, this path's items are parsed as LabelQS, which also maps the
     * shared key.
     */
    @GET("users/{user}/labelsUsing")
    Observable<List<LabelQS>> getLabelsUserIsUsing(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId
    );
}
