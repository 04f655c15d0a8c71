package com.mellevia.appgelica.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Token returned by POST auth; expires_in is a number of seconds.
 */
public class AuthResponse {

    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("token_type")
    private String tokenType;
    /**
     * Stays 0 when the response lacks expires_in, as Gson leaves missing primitives at their
     * default.
     */
    @Expose
    @SerializedName("expires_in")
    private int expiresIn;

    /**
     * No args constructor for use in serialization
     */
    public AuthResponse() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    @Override
    public String toString() {
        return "AuthResponse{" +
                "accessToken='" + accessToken + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", expiresIn=" + expiresIn +
                '}';
    }
}
