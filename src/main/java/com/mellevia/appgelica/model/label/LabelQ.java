/*
 * Models a label with its owner user id, language id, name, timestamps and a qualifications value.
 * Gson fills it from JSON through the @SerializedName keys, and it passes between Android
 * components as a Parcelable. Besides the plain constructors, it can be built from a LabelQS,
 * copying the fields both classes share, or from a TopLabel, taking qualifications from
 * MainActivity.sInterestsMap. A Parcel is read back purely by position, so writeToParcel and
 * CREATOR must handle the seven fields in the same order.
 */
package com.mellevia.appgelica.model.label;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellevia.appgelica.main.MainActivity;

/**
 * Fields are boxed, so keys missing from JSON stay null instead of zero.
 */
public class LabelQ implements Parcelable {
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
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    @SerializedName("qualifications")
    private Integer qualifications;

    /**
     * No args constructor for use in serialization
     */
    public LabelQ() {
    }

    public LabelQ(Integer id, Integer userId, Integer languageId, String name, String createdAt, String updatedAt, Integer qualifications) {
        this.id = id;
        this.userId = userId;
        this.languageId = languageId;
        this.name = name;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.qualifications = qualifications;
    }

    /**
     * Copies the seven fields LabelQS has in common with this class; its shared value has no
     * counterpart here and is not kept. labelQS must be non-null.
     */
    public LabelQ(LabelQS labelQS) {
        this.id = labelQS.getId();
        this.userId = labelQS.getUserId();
        this.languageId = labelQS.getLanguageId();
        this.name = labelQS.getName();
        this.createdAt = labelQS.getCreatedAt();
        this.updatedAt = labelQS.getUpdatedAt();
        this.qualifications = labelQS.getQualifications();
    }

    /**
     * Takes identity fields from the TopLabel and qualifications from the
     * MainActivity.sInterestsMap entry for the same id, so that entry must exist first. If get
     * returns null, calling getQualifications throws NullPointerException, and a null TopLabel id
     * throws when intValue unboxes it. Both timestamps stay null.
     */
    public LabelQ(TopLabel topLabel) {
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

    /**
     * Android finds this field by the exact name CREATOR when unparceling, so it must stay public,
     * static and named this way.
     */
    public static final Parcelable.Creator<LabelQ> CREATOR = new Parcelable.Creator<LabelQ>() {

        @Override
        public LabelQ createFromParcel(Parcel in) {
            // Starts from the empty constructor and assigns fields directly, reading them in the
            // order writeToParcel wrote them: id, user id, language id, name, created, updated,
            // qualifications.
            LabelQ instance = new LabelQ();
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
        public LabelQ[] newArray(int size) {
            return new LabelQ[size];
        }
    };

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null fields come back as null. A field
        // added here must be read at the same position in createFromParcel.
        dest.writeValue(id);
        dest.writeValue(userId);
        dest.writeValue(languageId);
        dest.writeValue(name);
        dest.writeValue(createdAt);
        dest.writeValue(updatedAt);
        dest.writeValue(qualifications);
    }
}
