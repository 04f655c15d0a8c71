package com.mellevia.appgelica.model.facebookUser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * The Facebook account linked to a user; kept by Sugar and sent as JSON.
 */
public class FacebookUser extends SugarRecord {

    /**
     * Kept as a String, as the JSON gives it; not parsed as a number.
     */
    @Expose
    @SerializedName("facebook_id")
    private String facebookId;
    @Expose
    @SerializedName("user_id")
    private long userId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("gender")
    private String gender;
    /**
     * An int, not a boolean: the JSON must carry a number here.
     */
    @Expose
    @SerializedName("is_connected")
    private int isConnected;
    @Expose
    @SerializedName("locale")
    private String locale;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("country")
    private String country;

    /**
     * No args constructor for use in serialization
     */
    public FacebookUser() {
    }

    /**
     * Arguments follow field order, except that is_connected is set here rather than passed.
     */
    public FacebookUser(String facebookId, long userId, String name, String gender, String locale,
                        String city, String state, String country) {
        this.facebookId = facebookId;
        this.userId = userId;
        this.name = name;
        this.gender = gender;
        // A newly built link always starts at 1; nothing in this class changes it afterwards.
        this.isConnected = 1;
        this.locale = locale;
        this.city = city;
        this.state = state;
        this.country = country;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return "FacebookUser{" +
                "facebookId='" + facebookId + '\'' +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", isConnected=" + isConnected +
                ", locale='" + locale + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
