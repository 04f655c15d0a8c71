/*
 * Declares the Retrofit calls on the server's applications and categories resources, each
 * returning an RxJava Observable that performs the request when subscribed. Every call takes a
 * header map that is sent as request headers, so callers must supply the session headers each
 * time. Reads use GET, with the package name placed in the path, and storing an app is a
 * form-encoded POST.
 */
package com.mellevia.appgelica.model.application;

import com.mellevia.appgelica.model.comment.Comment;
import com.mellevia.appgelica.model.user.UserL;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApplicationsService {

    @GET("applications")
    Observable<List<Application>> getApplications(@HeaderMap Map<String, String> headers);

    /**
     * The package name replaces {application} in the path and is URL-encoded by Retrofit.
     */
    @GET("applications/{application}")
    Observable<Application> getApplication(@HeaderMap Map<String, String> headers,
                                            @Path("application") String packageName);

    @GET("applications/{application}/comments")
    Observable<List<Comment>> getApplicationComments(@HeaderMap Map<String, String> headers,
                                                            @Path("application") String packageName);

    @GET("applications/{application}/users")
    Observable<List<UserL>> getApplicationUsers(@HeaderMap Map<String, String> headers,
                                                       @Path("application") String packageName);

    /**
     * Sends each app attribute as a form field, under the same snake_case names that Application
     * reads back, and expects the stored Application in reply.
     */
    @FormUrlEncoded
    @POST("applications")
    Observable<Application> storeApplication(@HeaderMap Map<String, String> headers,
                                             @Field("package_name") String packageName,
                                             @Field("name") String name,
                                             @Field("publisher") String publisher,
                                             @Field("category_id") long categoryId,
                                             @Field("icon") String icon,
                                             @Field("icon_72") String icon_72,
                                             @Field("rating") double rating,
                                             @Field("downloads") String downloads);

    /**
     * The category ids are fixed in the path, and the response is parsed as ApplicationC,
     * including its extra fields.
     */
    @GET("categories/6/applications")
    Observable<List<ApplicationC>> getDatingApps(@HeaderMap Map<String, String> headers);

    @GET("categories/36/applications")
    Observable<List<ApplicationC>> getGames(@HeaderMap Map<String, String> headers);

    /**
     * The age range goes as "from" and "to".
     */
    @GET("categories/6/applicationsFiltered")
    Observable<List<ApplicationC>> getDatingAppsFiltered(@HeaderMap Map<String, String> headers,@Query("from") int ageFrom,
                                                         @Query("to") int ageTo,@Query("country") String country);

    /**
     * Takes the same query parameters as getDatingAppsFiltered, applied to the other fixed
     * category.
     */
    @GET("categories/36/applicationsFiltered")
    Observable<List<ApplicationC>> getGamesFiltered(@HeaderMap Map<String, String> headers,@Query("from") int ageFrom,
                                                    @Query("to") int ageTo, @Query("country") String country);


}
