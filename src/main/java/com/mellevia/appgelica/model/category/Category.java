package com.mellevia.appgelica.model.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * A category of apps, kept locally by Sugar as it comes from GET categories.
 */
public class Category extends SugarRecord {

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
    public Category() {
    }

    /**
     * Leaves out the Sugar id, so two rows with the same name and dates print the same.
     */
    @Override
    public String toString() {
        return "Category{" +
                "name='" + name + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
