package com.mellevia.appgelica.model.application;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An app as listed under a label, with how many users gave it the label and their overall rating.
 */
public class ApplicationL implements Serializable {

    /**
     * Every field is a String or a primitive, so Java serialization of this class needs no other
     * Serializable types.
     */
    @Expose
    @SerializedName("package_name")
    private String packageName;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("publisher")
    private String publisher;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("icon_72")
    private String icon72;
    /**
     * The numeric rating; overall_rating below is a separate value kept as text.
     */
    @Expose
    @SerializedName("rating")
    private double rating;
    /**
     * Kept as text, so sorting it as a string puts "10" before "9".
     */
    @Expose
    @SerializedName("downloads")
    private String downloads;
    @Expose
    @SerializedName("category_id")
    private long categoryId;
    @Expose
    @SerializedName("comments")
    private int comments;
    /**
     * 0 when the JSON lacks users, since Gson leaves a missing int at 0.
     */
    @Expose
    @SerializedName("users")
    private int users;
    /**
     * Text, not a number: parse it before any arithmetic or numeric comparison.
     */
    @Expose
    @SerializedName("overall_rating")
    private String overallRating;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * No args constructor for use in serialization
     */
    public ApplicationL() {
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon72() {
        return icon72;
    }

    public double getRating() {
        return rating;
    }

    public String getDownloads() {
        return downloads;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getComments() {
        return comments;
    }

    public int getUsers() {
        return users;
    }

    public String getOverallRating() {
        return overallRating;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        return "ApplicationL{" +
                "packageName='" + packageName + '\'' +
                ", name='" + name + '\'' +
                ", publisher='" + publisher + '\'' +
                ", icon='" + icon + '\'' +
                ", icon72='" + icon72 + '\'' +
                ", rating=" + rating +
                ", downloads='" + downloads + '\'' +
                ", categoryId=" + categoryId +
                ", comments=" + comments +
                ", users=" + users +
                ", overallRating='" + overallRating + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
