/*
 * Declares one Retrofit call that POSTs an id as a form field to auth and emits the AuthResponse.
 */
package com.mellevia.appgelica.model;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthService {

    @FormUrlEncoded
    @POST("auth")
    Observable<AuthResponse> getToken(@Field("id") String id);
}
