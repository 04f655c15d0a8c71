package com.mellevia.appgelica.model.application;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An app as the market-data lookup describes it.
 */
public class MarketApplication {

    @Expose
    @SerializedName("package_name")
    private String packageName;
    @Expose
    @SerializedName("title")
    private String name;
    @Expose
    @SerializedName("developer")
    private String publisher;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("icon_72")
    private String icon72;
    @Expose
    @SerializedName("rating")
    private double rating;
    @Expose
    @SerializedName("downloads")
    private String downloads;
    @Expose
    @SerializedName("category")
    private String category;

    /**
     * No args constructor for use in serialization
     */
    public MarketApplication() {
    }

    @Override
    public String toString() {
        return "MarketApplication{" +
                "packageName='" + packageName + '\'' +
                ", name='" + name + '\'' +
                ", publisher='" + publisher + '\'' +
                ", icon='" + icon + '\'' +
                ", icon72='" + icon72 + '\'' +
                ", rating=" + rating +
                ", downloads='" + downloads + '\'' +
                ", category='" + category + '\'' +
                '}';
    }
}
