package com.mellevia.appgelica.model.label;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellevia.appgelica.util.Utility;

/**
 * A label that users give to apps, in one language.
 */
public class Label {

    /**
     * Null for a label built by the constructor, which sets no id.
     */
    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("user_id")
    private Long userId;
    @Expose
    @SerializedName("language_id")
    private Long languageId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * No args constructor for use in serialization
     */
    public Label() {
    }

    /**
     * Both timestamps start at the current time.
     */
    public Label(Long userId, Long languageId, String name) {
        this.userId = userId;
        this.languageId = languageId;
        this.name = name;
        this.createdAt = Utility.dateTimeToDbString(Utility.now());
        this.updatedAt = Utility.dateTimeToDbString(Utility.now());
    }

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    /**
     * Leaves updatedAt as it was.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, as lists and text completion show a label.
     */
    @Override
    public String toString() {
        // Returns null when name is null.
        return name;
    }
}
