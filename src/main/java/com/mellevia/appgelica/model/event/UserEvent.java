package com.mellevia.appgelica.model.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An event stored through POST userEvents.
 */
public class UserEvent {

    /**
     * All fields are boxed: absent values stay null, and a default Gson leaves null fields out of
     * the JSON it writes.
     */
    @Expose
    @SerializedName("user_id")
    private Long userId;
    @Expose
    @SerializedName("event_id")
    private Long eventId;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("version")
    private String version;

    /**
     * No args constructor for use in serialization
     */
    public UserEvent() {
    }

    @Override
    public String toString() {
        return "UserEvent{" +
                "userId=" + userId +
                ", eventId=" + eventId +
                ", date='" + date + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
