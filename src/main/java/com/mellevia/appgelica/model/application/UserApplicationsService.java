/*
 * Declares the Retrofit endpoints for per-user application records: listing them, creating one,
 * updating its last-use time, fetching one by package, and getting random usage samples. Every
 * method takes a header map that Retrofit adds to the request, and each path is resolved against
 * the client's base URL. Create and update send form-encoded fields named like UserApplication's
 * JSON keys. Reads return RxJava streams, while the update returns a raw Call that the caller must
 * execute or enqueue.
 */
package com.mellevia.appgelica.model.application;

import io.reactivex.Flowable;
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
 * Two method names are overloaded on one path each, and the argument list picks the variant.
 * getRandomUsages yields DatingDiscoverData when given only a category, or RawDiscoverData when
 * given age bounds and gender too. getUserApplications yields UserApplication without a category,
 * or Application with one.
 */
public interface UserApplicationsService {
    // Get user applications from server.
    @GET("users/{user}/userApplications")
    Flowable<List<UserApplication>> getUserApplications(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId
    );

    // Store user application in server
    @FormUrlEncoded
    @POST("userApplications")
    Observable<UserApplication> storeUserApplication(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") long userId,
            @Field("application_package") String applicationPackage,
            @Field("group_id") long groupId
    );

    // Update user application in server
    @FormUrlEncoded
    @PUT("userApplications")
    Call<ResponseBody> updateUserApplication(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") long userId,
            @Field("application_package") String applicationPackage,
            @Field("group_id") long groupId,
            @Field("last_time_used") String lastTimeUsed
    );

    /**
     * Retrofit URL-encodes the package string before putting it into the path, so it stays a
     * single path segment.
     */
    @GET("users/{user}/applications/{application}")
    Observable<UserApplication> getUserApplication(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId,
            @Path("application") String applicationPackage
    );

    // Get random usages from server
    @GET("userApplications/randomUsages")
    Observable<List<DatingDiscoverData>> getRandomUsages(
            @HeaderMap Map<String, String> headers,
            @Query("categoryId") int categoryId
    );

    // Get random usages from server
    @GET("userApplications/randomUsages")
    Observable<List<RawDiscoverData>> getRandomUsages(
            @HeaderMap Map<String, String> headers,
            @Query("from") int from,
            @Query("to") int to,
            @Query("gender") String gender,
            @Query("categoryId") int categoryId
    );

    // Get user applications from server.
    @GET("users/{user}/userApplications")
    Flowable<List<Application>> getUserApplications(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId,
            @Query("categoryId") int categoryId
    );
}
