package com.mellevia.appgelica.model.label;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One of the labels most given to an app.
 */
public class TopLabel {

    /**
     * All numbers are boxed Integers, null when absent. Label keeps its ids as Long, and
     * Integer.equals never matches a Long.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("user_id")
    private Integer userId;
    @Expose
    @SerializedName("language_id")
    private Integer languageId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("qualifications")
    private Integer qualifications;

    /**
     * No args constructor for use in serialization
     */
    public TopLabel() {
    }

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getLanguageId() {
        return languageId;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when absent; check it before unboxing or sorting.
     */
    public Integer getQualifications() {
        return qualifications;
    }

    @Override
    public String toString() {
        return "TopLabel{" +
                "id=" + id +
                ", userId=" + userId +
                ", languageId=" + languageId +
                ", name='" + name + '\'' +
                ", qualifications=" + qualifications +
                '}';
    }
}
