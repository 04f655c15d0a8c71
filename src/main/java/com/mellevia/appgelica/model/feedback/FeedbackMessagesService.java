/*
 * Retrofit endpoints for feedback messages: one lists a user's messages by user id as a query
 * parameter, the other posts a new message with user id and language id as form fields. Both
 * return RxJava Observables and send the caller's header map.
 */
package com.mellevia.appgelica.model.feedback;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FeedbackMessagesService {
    @GET("feedbackMessages")
    Observable<List<FeedbackMessage>> getFeedbackMessages(
            @HeaderMap Map<String, String> headers,
            @Query("user_id") long userId
    );

    @FormUrlEncoded
    @POST("feedbackMessages")
    Observable<FeedbackMessage> storeFeedbackMessage(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") long userId,
            @Field("language_id") long languageId,
            @Field("message") String message
            );
}
