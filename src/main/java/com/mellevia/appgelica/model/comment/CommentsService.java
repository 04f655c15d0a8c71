/*
 * Retrofit endpoint that posts a comment as form fields (user id, application package, language id
 * and message text) and returns the stored Comment as an Observable.
 */
package com.mellevia.appgelica.model.comment;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface CommentsService {
    @FormUrlEncoded
    @POST("comments")
    Observable<Comment> storeComment(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") long userId,
            @Field("application_package") String applicationPackage,
            @Field("language_id") long languageId,
            @Field("message") String message
    );
}
