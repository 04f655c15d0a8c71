package com.mellevia.appgelica.model.usage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellevia.appgelica.util.Utility;
import com.orm.SugarRecord;

/**
 * Time an app was used on a device on one day; kept by Sugar and sent as JSON.
 */
public class Usage extends SugarRecord {

    /**
     * Bound to no JSON key; null until setRemoteId is called, and separate from the Sugar id of
     * the local row.
     */
    private Long remoteId;
    @Expose
    @SerializedName("device_id")
    private String deviceId;
    @Expose
    @SerializedName("application_package")
    private String applicationPackage;
    @Expose
    @SerializedName("day")
    private String day;
    /**
     * Boxed, so it is null when absent; check it before adding to it.
     */
    @Expose
    @SerializedName("duration")
    private Integer duration;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * No args constructor for use in serialization
     */
    public Usage() {
    }

    /**
     * Both timestamps start at the current time; day is stored exactly as passed.
     */
    public Usage(String deviceId, String applicationPackage, String day, Integer duration) {
        this.deviceId = deviceId;
        this.applicationPackage = applicationPackage;
        this.day = day;
        this.duration = duration;
        this.createdAt = Utility.dateTimeToDbString(Utility.now());
        this.updatedAt = Utility.dateTimeToDbString(Utility.now());
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getApplicationPackage() {
        return applicationPackage;
    }

    public String getDay() {
        return day;
    }

    public Integer getDuration() {
        return duration;
    }

    /**
     * Leaves updatedAt as it was.
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        return "Usage{" +
                "remoteId=" + remoteId +
                ", deviceId='" + deviceId + '\'' +
                ", applicationPackage='" + applicationPackage + '\'' +
                ", day='" + day + '\'' +
                ", duration=" + duration +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
