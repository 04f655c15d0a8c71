/*
 * Declares one Retrofit GET to android/apps/lookup.json that fetches a MarketApplication by
 * package name, language and access token, sent as the query parameters p, lang and access_token.
 */
package com.mellevia.appgelica.model.application;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MarketApplicationsService {

    @GET("android/apps/lookup.json")
    Observable<MarketApplication> getApplicationInfo(@Query("p") String packageName,
                                                     @Query("lang") String language,
                                                     @Query("access_token") String accessToken);

}
