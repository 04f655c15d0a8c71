/*
 * Holds one record linking a user id and an application package to a group id, with three
 * timestamp strings. The same object is a Sugar ORM table row through SugarRecord and a Gson
 * payload, and each field's JSON key comes from its @SerializedName. The three-argument
 * constructor sets every timestamp to the current time. The no-argument constructor leaves all
 * fields null for Gson or the ORM to fill. Timestamps are strings in whatever form
 * Utility.dateTimeToDbString produces, so any code that compares or parses them should go through
 * that helper.
 */
package com.mellevia.appgelica.model.application;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.mellevia.appgelica.util.Utility;

public class UserApplication extends SugarRecord {

    /**
     * Boxed Long rather than long, so a row or JSON object without this key leaves it null instead
     * of zero.
     */
    @Expose
    @SerializedName("user_id")
    private Long userId;
    @Expose
    @SerializedName("application_package")
    private String applicationPackage;
    @Expose
    @SerializedName("group_id")
    private Long groupId;
    @Expose
    @SerializedName("last_time_used")
    private String lastTimeUsed;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * No args constructor for use in serialization
     */
    public UserApplication() {
    }

    /**
     * Creates an entry as of now: each of the three timestamps comes from its own Utility.now()
     * call, so lastTimeUsed starts at the creation moment, not empty.
     */
    public UserApplication(Long userId, String applicationPackage, Long groupId) {
        this.userId = userId;
        this.applicationPackage = applicationPackage;
        this.groupId = groupId;
        this.lastTimeUsed = Utility.dateTimeToDbString(Utility.now());
        this.createdAt = Utility.dateTimeToDbString(Utility.now());
        this.updatedAt = Utility.dateTimeToDbString(Utility.now());
    }

    /**
     * String fields are printed in single quotes and ids bare, so a null package shows as 'null'
     * while a null id shows as null.
     */
    @Override
    public String toString() {
        return "UserApplication{" +
                "userId=" + userId +
                ", applicationPackage='" + applicationPackage + '\'' +
                ", groupId=" + groupId +
                ", lastTimeUsed='" + lastTimeUsed + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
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
     * @return The groupId
     */
    public Long getGroupId() {
        return groupId;
    }

    /**
     * @param groupId The group_id
     */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * @return The lastTimeUsed
     */
    public String getLastTimeUsed() {
        return lastTimeUsed;
    }

    /**
     * @param lastTimeUsed The last_time_used
     */
    public void setLastTimeUsed(String lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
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
