package com.mellevia.appgelica.model.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellevia.appgelica.util.Utility;
import com.orm.SugarRecord;

/**
 * A user's feedback message and the team's response; kept by Sugar and sent as JSON.
 */
public class FeedbackMessage extends SugarRecord {

    /**
     * Bound to no JSON key; 0 until setRemoteId is called, and separate from the Sugar id that
     * numbers local rows.
     */
    private long remoteId;
    @Expose
    @SerializedName("user_id")
    private long userId;
    @Expose
    @SerializedName("language_id")
    private long languageId;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Never set by the constructor; null until parsed JSON carries a response.
     */
    @Expose
    @SerializedName("response")
    private String response;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * No args constructor for use in serialization
     */
    public FeedbackMessage() {
    }

    /**
     * remoteId and response start empty; both timestamps take the current time, each from its own
     * now() call.
     */
    public FeedbackMessage(long userId, long languageId, String message) {
        this.userId = userId;
        this.languageId = languageId;
        this.message = message;
        this.createdAt = Utility.dateTimeToDbString(Utility.now());
        this.updatedAt = Utility.dateTimeToDbString(Utility.now());
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public long getUserId() {
        return userId;
    }

    public long getLanguageId() {
        return languageId;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        return "FeedbackMessage{" +
                "remoteId=" + remoteId +
                ", userId=" + userId +
                ", languageId=" + languageId +
                ", message='" + message + '\'' +
                ", response='" + response + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
