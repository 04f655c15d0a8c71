/*
 * Carries one app with the same fields as Application plus comments, lastTimeUsed, hasMale and
 * hasFemale, which Gson reads from the matching JSON keys. Unlike Application it is not a Sugar
 * record, and its parcel carries no database id. It can be built from JSON, from a parcel, or by
 * copying an Application or an ApplicationL; when copied, the four extra fields keep their
 * defaults.
 */
package com.mellevia.appgelica.model.application;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationC implements Parcelable {

    @SerializedName("package_name")
    @Expose
    private String packageName;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("publisher")
    @Expose
    private String publisher;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("icon_72")
    @Expose
    private String icon_72;
    @SerializedName("rating")
    @Expose
    private double rating;
    @SerializedName("downloads")
    @Expose
    private String downloads;
    @SerializedName("category_id")
    @Expose
    private Long categoryId;
    /**
     * Defaults to 0 when the JSON lacks the key or when the object is built by copying.
     */
    @SerializedName("comments")
    @Expose
    private int comments;
    @SerializedName("last_time_used")
    @Expose
    private String lastTimeUsed;
    /**
     * These key names are camelCase, unlike the snake_case keys of the other fields.
     */
    @SerializedName("hasMale")
    @Expose
    private int hasMale;
    @SerializedName("hasFemale")
    @Expose
    private int hasFemale;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    /**
     * Leaves every field at its default; Gson can use it when building objects from JSON.
     */
    public ApplicationC(){

    }

    /**
     * Copies the ten shared fields; comments, hasMale and hasFemale stay 0 and lastTimeUsed stays
     * null. The source's Sugar id is not carried over.
     */
    public ApplicationC(Application app) {
        packageName = app.getPackageName();
        name = app.getName();
        publisher = app.getPublisher();
        icon = app.getIcon();
        icon_72 = app.getIcon_72();
        rating = app.getRating();
        downloads = app.getDownloads();
        categoryId = app.getCategoryId();
        createdAt = app.getCreatedAt();
        updatedAt = app.getUpdatedAt();
    }

    /**
     * Same copy from an ApplicationL, whose icon getter is getIcon72 rather than getIcon_72.
     */
    public ApplicationC(ApplicationL app) {
        packageName = app.getPackageName();
        name = app.getName();
        publisher = app.getPublisher();
        icon = app.getIcon();
        icon_72 = app.getIcon72();
        rating = app.getRating();
        downloads = app.getDownloads();
        categoryId = app.getCategoryId();
        createdAt = app.getCreatedAt();
        updatedAt = app.getUpdatedAt();
    }

    /**
     * Reads the same fields in the same order as writeToParcel.
     */
    protected ApplicationC(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        publisher = in.readString();
        icon = in.readString();
        icon_72 = in.readString();
        rating = in.readDouble();
        downloads = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        // categoryId sits between the strings and the ints here, matching writeToParcel; moving
        // either call without the other shifts every later read.
        categoryId = (Long) in.readValue(Long.class.getClassLoader());
        comments = in.readInt();
        lastTimeUsed = in.readString();
        hasMale = in.readInt();
        hasFemale = in.readInt();
    }

    /**
     * Lets Android rebuild ApplicationC objects and arrays from a parcel.
     */
    public static final Creator<ApplicationC> CREATOR = new Creator<ApplicationC>() {
        @Override
        public ApplicationC createFromParcel(Parcel in) {
            return new ApplicationC(in);
        }

        @Override
        public ApplicationC[] newArray(int size) {
            return new ApplicationC[size];
        }
    };

    @Override
    public String toString() {
        // Uses the same "Application{" label and prints only the fields shared with Application.
        return "Application{" +
                "packageName='" + packageName + '\'' +
                ", name='" + name + '\'' +
                ", publisher='" + publisher + '\'' +
                ", icon='" + icon + '\'' +
                ", icon_72='" + icon_72 + '\'' +
                ", rating='" + rating + '\'' +
                ", downloads='" + downloads + '\'' +
                ", categoryId=" + categoryId +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon_72() {
        return icon_72;
    }

    public void setIcon_72(String icon_72) {
        this.icon_72 = icon_72;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(String lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    /**
     * Returned exactly as read from JSON or set, with no range check.
     */
    public int getHasMale() {
        return hasMale;
    }

    public void setHasMale(int hasMale) {
        this.hasMale = hasMale;
    }

    public int getHasFemale() {
        return hasFemale;
    }

    public void setHasFemale(int hasFemale) {
        this.hasFemale = hasFemale;
    }

    /**
     * Unlike in Application, the rating setter here takes a double.
     */
    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(icon);
        dest.writeString(icon_72);
        dest.writeDouble(rating);
        dest.writeString(downloads);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        // writeValue keeps a null categoryId; the four extra fields follow, with ints written as
        // ints, in the order the Parcel constructor reads them.
        dest.writeValue(categoryId);
        dest.writeInt(comments);
        dest.writeString(lastTimeUsed);
        dest.writeInt(hasMale);
        dest.writeInt(hasFemale);
    }
}
