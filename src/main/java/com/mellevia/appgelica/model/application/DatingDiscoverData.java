package com.mellevia.appgelica.model.application;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * A dating app with the number of users who use it; kept by Sugar for the Discover feed.
 */
public class DatingDiscoverData extends SugarRecord {

    /**
     * Sugar stores these fields as columns whatever their Gson annotations.
     */
    @Expose
    @SerializedName("application_package")
    private String applicationPackage;
    /**
     * Boxed, so it is null when the JSON lacks users; check it before unboxing.
     */
    @Expose
    @SerializedName("users")
    private Integer users;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("icon")
    private String icon;

    /**
     * No args constructor for use in serialization
     */
    public DatingDiscoverData() {
    }

    public String getApplicationPackage() {
        return applicationPackage;
    }

    public Integer getUsers() {
        return users;
    }

    /**
     * The count is the only field that can change after parsing.
     */
    public void setUsers(Integer users) {
        this.users = users;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "DatingDiscoverData{" +
                "applicationPackage='" + applicationPackage + '\'' +
                ", users=" + users +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
