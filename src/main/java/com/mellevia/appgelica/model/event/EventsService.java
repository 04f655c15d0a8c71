/*
 * Retrofit endpoint that records a user event by posting the user id, event id, a date string and
 * a version string as form fields, returning the stored UserEvent.
 */
package com.mellevia.appgelica.model.event;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface EventsService {
    @FormUrlEncoded
    @POST("userEvents")
    Observable<UserEvent> storeEvent(
            @HeaderMap Map<String, String> headers,
            @Field("user_id") long userId,
            @Field("event_id") long eventId,
            @Field("date") String date,
            @Field("version") String version
    );
}
