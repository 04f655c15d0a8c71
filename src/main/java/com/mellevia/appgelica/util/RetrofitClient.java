/*
 * Creates, on first use, one OkHttpClient with basic logging and 60 second read and connect
 * timeouts, plus a Retrofit builder with the RxJava2 call adapter and the Gson converter.
 * getInstance() returns the Retrofit built once with ActivityUtils.API_URL. getInstance(url)
 * builds a new Retrofit on each call from the shared builder, with the given base URL.
 */
package com.mellevia.appgelica.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton pattern class for Retrofit
 * */

public class RetrofitClient {

    private OkHttpClient client;
    private Retrofit retrofit;
    private Retrofit.Builder builder;
    /**
     * Created on the first call to either getInstance method and reused after that.
     */
    private static RetrofitClient instance;

    public RetrofitClient() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // headers and bodies are not logged, they carry session data
        httpLoggingInterceptor.setLevel( HttpLoggingInterceptor.Level.BASIC);
        client = new OkHttpClient.Builder()
                .addInterceptor( httpLoggingInterceptor)
                .readTimeout( 60, TimeUnit.SECONDS)
                .connectTimeout( 60, TimeUnit.SECONDS)
                .build();
        builder = new Retrofit.Builder()
                .addCallAdapterFactory( RxJava2CallAdapterFactory.create())
                .addConverterFactory( GsonConverterFactory.create())
                .client( client);
        // Built once, so later baseUrl calls on the shared builder do not change this Retrofit.
        retrofit = builder
                .baseUrl( ActivityUtils.API_URL)
                .build();
    }

    public static Retrofit getInstance( String url) {
        if ( instance == null) {
            instance = new RetrofitClient();
        }
        // Sets the base URL on the shared builder and builds a new Retrofit that shares the same
        // client; the builder keeps the last URL set until the next call.
        return instance.builder.baseUrl( url).build();
    }

    public static Retrofit getInstance() {
        if ( instance == null) {
            instance = new RetrofitClient();
        }
        return instance.retrofit;
    }

}
