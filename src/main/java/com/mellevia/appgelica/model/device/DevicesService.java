/*
 * Declares the Retrofit endpoints for device records keyed by a string device id. It can list all
 * devices, fetch one, and register one with its hardware description and install date. It can also
 * update a device's user and install date, and list a device's usages. Reads and registration
 * return RxJava streams, while the update returns a raw Call for the caller to run.
 */
package com.mellevia.appgelica.model.device;

import com.mellevia.appgelica.model.usage.Usage;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DevicesService {
    @GET("devices")
    Observable<List<Device>> getDevices(
            @HeaderMap Map<String, String> headers
    );

    /**
     * Takes no header map, so the request carries only the path id.
     */
    @GET("devices/{device}")
    Observable<Device> getDevice(
            @Path("device") String deviceId
    );

    /**
     * Also takes no header map; date_install is sent as the caller's string, unchanged.
     */
    @FormUrlEncoded
    @POST("devices")
    Observable<Device> storeDevice(
            @Field("android_id") String androidId,
            @Field("user_id") long userId,
            @Field("brand") String brand,
            @Field("title") String title,
            @Field("manufacturer") String manufacturer,
            @Field("model") String model,
            @Field("product") String product,
            @Field("date_install") String dateInstall
    );

    @FormUrlEncoded
    @PUT("devices/{device}")
    Call<ResponseBody> updateDevice(
            @HeaderMap Map<String, String> headers,
            @Path("device") String deviceId,
            @Field("user_id") long userId,
            @Field("date_install") String dateInstall
    );

    @GET("devices/{device}/usages")
    Flowable<List<Usage>> getDeviceUsages(
            @HeaderMap Map<String, String> headers,
            @Path("device") String androidId
    );
}
