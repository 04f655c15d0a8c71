/*
 * Retrofit endpoint that lists chat messages for a sender id and a receiver id, both sent as query
 * parameters with the caller's headers.
 */
package com.mellevia.appgelica.model.chat;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;

public interface ChatMessagesService {
    @GET("chatMessages")
    Observable<List<ChatMessage>> getChatMessages(
            @HeaderMap Map<String, String> headers,
            @Query("idSender") long idSender,
            @Query("idReceiver") long idReceiver
    );
}
