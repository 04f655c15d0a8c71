package com.mellevia.appgelica.model.label;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.mellevia.appgelica.util.Utility;

/**
 * Local SugarRecord row linking a user, an app package, a quality and a label. The SugarRecord id
 * is the local key; remoteId holds the server's id.
 */
public class Qualification extends SugarRecord {

    private Long remoteId;
    @Expose
    @SerializedName("user_id")
    private Long userId;
    @Expose
    @SerializedName("application_package")
    private String applicationPackage;
    @Expose
    @SerializedName("quality_id")
    private Long qualityId;
    @Expose
    @SerializedName("label_id")
    private Long labelId;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * No args constructor for use in serialization
     */
    public Qualification() {
    }

    /**
     * remoteId stays null until set, which marks a row the server has not yet given an id. Both
     * timestamps start as now and may differ if the clock ticks between the two calls.
     */
    public Qualification(Long userId, String applicationPackage, Long qualityId, Long labelId) {
        this.userId = userId;
        this.applicationPackage = applicationPackage;
        this.qualityId = qualityId;
        this.labelId = labelId;
        this.createdAt = Utility.dateTimeToDbString(Utility.now());
        this.updatedAt = Utility.dateTimeToDbString(Utility.now());
    }

    /**
     * @return The remoteId
     */
    public Long getRemoteId() {
        return remoteId;
    }

    /**
     * @param remoteId The remoteId
     */
    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    /**
     * @return The userId
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * @param userId The user_id
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * @return The applicationPackage
     */
    public String getApplicationPackage() {
        return applicationPackage;
    }

    /**
     * @param applicationPackage The application_package
     */
    public void setApplicationPackage(String applicationPackage) {
        this.applicationPackage = applicationPackage;
    }

    /**
     * @return The qualityId
     */
    public Long getQualityId() {
        return qualityId;
    }

    /**
     * @param qualityId The quality_id
     */
    public void setQualityId(Long qualityId) {
        this.qualityId = qualityId;
    }

    /**
     * @return The labelId
     */
    public Long getLabelId() {
        return labelId;
    }

    /**
     * @param labelId The label_id
     */
    public void setLabelId(Long labelId) {
        this.labelId = labelId;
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

}
