/*
 * Retrofit endpoint that fetches all categories as a list, sending the caller's header map with
 * the request.
 */
package com.mellevia.appgelica.model.category;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

public interface CategoriesService {
    @GET("categories")
    Observable<List<Category>> getCategories(
            @HeaderMap Map<String, String> headers
    );
}
