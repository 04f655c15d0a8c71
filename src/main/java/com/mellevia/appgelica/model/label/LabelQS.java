/*
 * Models a label like LabelQ, with one more field, shared, mapped from the JSON key of that name.
 * Gson fills it from server responses, and it passes between Android components as a Parcelable.
 * It can be built from a TopLabel, taking the qualifications value from
 * MainActivity.sInterestsMap, and LabelQ has a constructor that copies from it. writeToParcel and
 * CREATOR move the values id through qualifications by position, so both must list them in the
 * same order.
 */
package com.mellevia.appgelica.model.label;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellevia.appgelica.main.MainActivity;

public class LabelQS implements Parcelable {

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
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * Boxed Integer, so a response without a shared key leaves it null.
     */
    @Expose
    @SerializedName("shared")
    private Integer shared;

    /**
     * No args constructor for use in serialization
     */
    public LabelQS() {
    }

    /**
     * Parameter order differs from field order: createdAt and updatedAt come before
     * qualifications, and shared comes last, so positional calls must follow this list.
     */
    public LabelQS(Integer id, Integer userId, Integer languageId, String name, String createdAt, String updatedAt, Integer qualifications, Integer shared) {
        this.id = id;
        this.userId = userId;
        this.languageId = languageId;
        this.name = name;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.qualifications = qualifications;
        this.shared = shared;
    }

    /**
     * Copies identity fields from the TopLabel and reads qualifications from
     * MainActivity.sInterestsMap at the label's id. If that entry is missing, get returns null and
     * getQualifications throws NullPointerException; a null TopLabel id throws on intValue.
     * Timestamps and shared stay null.
     */
    public LabelQS(TopLabel topLabel) {
        this.id = topLabel.getId();
        this.userId = topLabel.getUserId();
        this.languageId = topLabel.getLanguageId();
        this.name = topLabel.getName();
        this.qualifications = MainActivity.sInterestsMap.get(topLabel.getId().intValue()).getQualifications();
    }

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * @param userId The user_id
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * @return The languageId
     */
    public Integer getLanguageId() {
        return languageId;
    }

    /**
     * @param languageId The language_id
     */
    public void setLanguageId(Integer languageId) {
        this.languageId = languageId;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @param createdAt The created_at
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * @return The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @param updatedAt The updated_at
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * @return The qualifications
     */
    public Integer getQualifications() {
        return qualifications;
    }

    /**
     * @param qualifications The qualifications
     */
    public void setQualifications(Integer qualifications) {
        this.qualifications = qualifications;
    }

    public Integer getShared() {
        return shared;
    }

    public void setShared(Integer shared) {
        this.shared = shared;
    }

    /**
     * Android finds this field by the exact name CREATOR when unparceling, so it must stay public,
     * static and named this way.
     */
    public static final Parcelable.Creator<LabelQS> CREATOR = new Parcelable.Creator<LabelQS>() {

        @Override
        public LabelQS createFromParcel(Parcel in) {
            // Builds an empty instance and assigns fields directly, in the order writeToParcel
            // wrote them; reading out of order would put values into the wrong fields or make the
            // casts fail.
            LabelQS instance = new LabelQS();
            instance.id = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.userId = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.languageId = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.name = (String) in.readValue(String.class.getClassLoader());
            instance.createdAt = (String) in.readValue(String.class.getClassLoader());
            instance.updatedAt = (String) in.readValue(String.class.getClassLoader());
            instance.qualifications = (Integer) in.readValue(Integer.class.getClassLoader());
            return instance;
        }

        @Override
        public LabelQS[] newArray(int size) {
            return new LabelQS[size];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before each value, which lets null fields come back as
        // null. Any field added to the parcel must go at the same position here and in
        // createFromParcel.
        dest.writeValue(id);
        dest.writeValue(userId);
        dest.writeValue(languageId);
        dest.writeValue(name);
        dest.writeValue(createdAt);
        dest.writeValue(updatedAt);
        dest.writeValue(qualifications);
    }
}
