package com.mellevia.appgelica.model.chat;

import com.google.firebase.database.Exclude;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.Map;

/**
 * A chat message: a child of "messages" in the Firebase database and a local Sugar row. The field
 * names are the Firebase children; availability says, per user remote id, whether the message is
 * still shown to that user.
 */
public class ChatMessage extends SugarRecord {

    /**
     * These names are the Firebase keys and the Sugar columns; renaming one changes the key the
     * data lives under.
     */
    private Long id_sender;
    private Long id_receiver;
    private String id_conversation;
    private Long date;
    private String message;
    private boolean has_been_read;
    /**
     * Sugar cannot store a Map, so availability exists only in Firebase; a row loaded through
     * Sugar has it null.
     */
    @Ignore
    private Map<String, Boolean> availability;
    private Boolean available;
    private String firebaseId;

    /**
     * No args constructor for Firebase and Sugar
     */
    public ChatMessage() {
    }

    /**
     * has_been_read starts false; available and firebaseId stay null until set.
     */
    public ChatMessage(long id_sender, long id_receiver, String id_conversation, long date,
                       String message, Map<String, Boolean> availability) {
        this.id_sender = id_sender;
        this.id_receiver = id_receiver;
        this.id_conversation = id_conversation;
        this.date = date;
        this.message = message;
        this.availability = availability;
    }

    public Long getId_sender() {
        return id_sender;
    }

    public Long getId_receiver() {
        return id_receiver;
    }

    public String getId_conversation() {
        return id_conversation;
    }

    public Long getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Firebase takes the key has_been_read from this getter name, so the name must stay as it is.
     */
    public boolean getHas_been_read() {
        return has_been_read;
    }

    public void setHas_been_read(boolean has_been_read) {
        this.has_been_read = has_been_read;
    }

    public Map<String, Boolean> getAvailability() {
        return availability;
    }

    /**
     * Whether the message is shown to this device's user; kept locally only.
     */
    @Exclude
    public boolean isAvailable() {
        // A null flag counts as not available.
        return available != null && available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    /**
     * Kept out of the value Firebase writes; only the caller sets it.
     */
    @Exclude
    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "id_sender=" + id_sender +
                ", id_receiver=" + id_receiver +
                ", id_conversation='" + id_conversation + '\'' +
                ", date=" + date +
                ", message='" + message + '\'' +
                ", has_been_read=" + has_been_read +
                ", availability=" + availability +
                '}';
    }
}
