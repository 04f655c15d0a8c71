/*
 * Declares the Retrofit endpoints for users: listing and fetching users, creating and editing a
 * profile, setting online and active flags, and managing a user's blocked list and comments. Every
 * method takes a header map that Retrofit adds to the request as given, so callers must supply the
 * headers the server expects on each call. All reads return RxJava Flowables that emit the parsed
 * body. Most writes return a raw Call<ResponseBody> that does nothing until the caller enqueues or
 * executes it. storeUser instead returns a Flowable of the created user.
 */
package com.mellevia.appgelica.model.user;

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
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UsersService {

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null for country or
     * withPhoto drops that filter from the URL.
     */
    @GET("users")
    Flowable<List<UserL>> getUsers(
            @HeaderMap Map<String, String> headers,
            @Query("country") String country,
            @Query("withPhoto") String withPhoto
    );

    @GET("users/showLatest100Users")
    Flowable<List<UserL>> getLatest100Users(
            @HeaderMap Map<String, String> headers,
            @Query("gender") String gender,
            @Query("locale") String locale
    );

    /**
     * Both overloads hit the same users/random path. This one sends no country, which is the same
     * request as the other overload called with a null country.
     */
    @GET("users/random")
    Flowable<List<UserL>> getRandomTenLatestUsers(
            @HeaderMap Map<String, String> headers
    );

    @GET("users/random")
    Flowable<List<UserL>> getRandomTenLatestUsers(
            @HeaderMap Map<String, String> headers,
            @Query("country") String country
    );

    /**
     * The user blocking is in the path; the blocked user is sent as a form field.
     */
    @FormUrlEncoded
    @POST("users/{user}/blockedUsers")
    Call<ResponseBody> storeBlockedUser(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId,
            @Field("blocked_user_id") long blockedUserId
    );

    /**
     * Fields are sent form-encoded. age is an int, so it is always sent, while null strings such
     * as state or city are left out of the body. The caller formats created_at and updated_at as
     * strings itself.
     */
    @FormUrlEncoded
    @POST("users")
    Flowable<UserL> storeUser(
            @HeaderMap Map<String, String> headers,
            @Field("name") String name,
            @Field("age") int age,
            @Field("gender") String gender,
            @Field("country") String country,
            @Field("state") String state,
            @Field("city") String city,
            @Field("created_at") String createdAt,
            @Field("updated_at") String updatedAt
    );

    /**
     * online travels as an int, so the caller picks the value; nothing here limits it to a flag
     * range. updateActiveStatus below works the same way.
     */
    @FormUrlEncoded
    @PUT("users/{user}/updateOnlineStatus")
    Call<ResponseBody> updateOnlineStatus(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId,
            @Field("online") int online
    );

    @FormUrlEncoded
    @PUT("users/{user}/updateActiveStatus")
    Call<ResponseBody> updateActiveStatus(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId,
            @Field("active") int active
    );

    @GET("users/{user}")
    Flowable<UserL> getUser(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId
    );

    /**
     * Unlike storeUser, this sends no country and no timestamps, so the country cannot be changed
     * through this call.
     */
    @FormUrlEncoded
    @PUT("users/{user}")
    Call<ResponseBody> updateUser(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId,
            @Field("name") String name,
            @Field("age") int age,
            @Field("gender") String gender,
            @Field("state") String state,
            @Field("city") String city
    );

    @GET("users/{user}/blockedUsers")
    Flowable<List<UserL>> getBlockedUsers(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId
    );

    /**
     * The blocking user goes in the path and the blocked user in a query parameter, because this
     * DELETE carries no form body.
     */
    @DELETE("users/{user}/blockedUsers")
    Call<ResponseBody> deleteBlockedUser(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId,
            @Query("blocked_user_id") long blockedUserId
    );

    @DELETE("users/{user}/deleteComments")
    Call<ResponseBody> deleteComments(
            @HeaderMap Map<String, String> headers,
            @Path("user") long userId
    );
}
