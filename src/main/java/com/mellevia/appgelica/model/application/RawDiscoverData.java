/*
 * Holds one user id and one application package name, which Gson maps from the JSON keys user_id
 * and application_package, with getters, setters and a toString.
 */
package com.mellevia.appgelica.model.application;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RawDiscoverData {

    /**
     * Integer rather than int, so a missing or null user_id stays null instead of becoming 0.
     */
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("application_package")
    @Expose
    private String applicationPackage;

    /**
     * Both fields start null until set or filled by Gson.
     */
    public RawDiscoverData() {

    }

    public RawDiscoverData(Integer userId, String applicationPackage) {
        this.userId = userId;
        this.applicationPackage = applicationPackage;
    }

    @Override
    public String toString() {
        return "RawDiscoverData{" +
                "userId=" + userId +
                ", applicationPackage='" + applicationPackage + '\'' +
                '}';
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getApplicationPackage() {
        return applicationPackage;
    }

    public void setApplicationPackage(String applicationPackage) {
        this.applicationPackage = applicationPackage;
    }
}
