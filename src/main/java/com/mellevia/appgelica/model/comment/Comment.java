package com.mellevia.appgelica.model.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellevia.appgelica.util.Utility;

/**
 * A user's comment on an app.
 */
public class Comment {

    /**
     * userId and languageId parse as 0 when the JSON lacks them.
     */
    @Expose
    @SerializedName("user_id")
    private long userId;
    @Expose
    @SerializedName("application_package")
    private String applicationPackage;
    @Expose
    @SerializedName("language_id")
    private long languageId;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * No args constructor for use in serialization
     */
    public Comment() {
    }

    /**
     * Created and updated start at the current time, each from its own now() call, so they can
     * differ slightly.
     */
    public Comment(long userId, String applicationPackage, long languageId, String message) {
        this.userId = userId;
        this.applicationPackage = applicationPackage;
        this.languageId = languageId;
        this.message = message;
        this.createdAt = Utility.dateTimeToDbString(Utility.now());
        this.updatedAt = Utility.dateTimeToDbString(Utility.now());
    }

    /**
     * No setters: a comment is fixed once built or parsed.
     */
    public long getUserId() {
        return userId;
    }

    public String getApplicationPackage() {
        return applicationPackage;
    }

    public long getLanguageId() {
        return languageId;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "userId=" + userId +
                ", applicationPackage='" + applicationPackage + '\'' +
                ", languageId=" + languageId +
                ", message='" + message + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
