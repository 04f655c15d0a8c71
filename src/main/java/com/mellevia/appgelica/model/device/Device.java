package com.mellevia.appgelica.model.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellevia.appgelica.util.Utility;
import com.orm.SugarRecord;

/**
 * The device, keyed by its Android id, with the user it belongs to; kept by Sugar and sent as JSON.
 */
public class Device extends SugarRecord {

    @Expose
    @SerializedName("android_id")
    private String androidId;
    /**
     * 0 when parsed JSON lacks user_id.
     */
    @Expose
    @SerializedName("user_id")
    private long userId;
    @Expose
    @SerializedName("brand")
    private String brand;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("manufacturer")
    private String manufacturer;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("product")
    private String product;
    @Expose
    @SerializedName("date_install")
    private String dateInstall;

    /**
     * No args constructor for use in serialization
     */
    public Device() {
    }

    /**
     * The install date is today.
     */
    public Device(String androidId, long userId, String title, String brand, String manufacturer,
                  String model, String product) {
        // The arguments come as title then brand, not in field order; swapping the two Strings
        // still compiles.
        this.androidId = androidId;
        this.userId = userId;
        this.title = title;
        this.brand = brand;
        this.manufacturer = manufacturer;
        this.model = model;
        this.product = product;
        // Date only, unlike the date-time stamps of the other models; it is the day this object
        // was built, not the day it was saved or sent.
        this.dateInstall = Utility.dateToDbString(Utility.now());
    }

    /**
     * No setters: only the constructor or parsing fill the fields.
     */
    public String getAndroidId() {
        return androidId;
    }

    public long getUserId() {
        return userId;
    }

    public String getBrand() {
        return brand;
    }

    public String getTitle() {
        return title;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getProduct() {
        return product;
    }

    public String getDateInstall() {
        return dateInstall;
    }

    @Override
    public String toString() {
        return "Device{" +
                "androidId='" + androidId + '\'' +
                ", userId=" + userId +
                ", brand='" + brand + '\'' +
                ", title='" + title + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", product='" + product + '\'' +
                ", dateInstall='" + dateInstall + '\'' +
                '}';
    }
}
