/*
 * Represents one app in three forms: as a row saved through Sugar ORM, as JSON read and written by
 * Gson under snake_case keys, and as a Parcelable for passing between Android components. The two
 * constructors that take values differ in how they set timestamps: one stamps both from the
 * current time, while the other keeps the strings it is given. The parcel format is defined twice,
 * in writeToParcel and in the Parcel constructor, and the two must stay in step.
 */
package com.mellevia.appgelica.model.application;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.mellevia.appgelica.util.Utility;

public class Application extends SugarRecord implements Parcelable {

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
    /**
     * Boxed so it can be null; it crosses the parcel through writeValue and readValue, which keep
     * a null intact.
     */
    @SerializedName("category_id")
    @Expose
    private Long categoryId;

    /**
     * Timestamps are kept as strings; the first full constructor fills them through
     * Utility.dateTimeToDbString.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    /**
     * Leaves all fields at their defaults; Sugar ORM needs this constructor to build rows
     * reflectively.
     */
    public Application(){

    }

    /**
     * For a new record: the rating arrives as a long and is widened to double, and createdAt and
     * updatedAt both get the current time, each from its own Utility.now() call.
     */
    public Application(String packageName, String name, String publisher, Long categoryId,
                       String icon, String icon_72, long rating, String downloads) {
        this.packageName = packageName;
        this.name = name;
        this.publisher = publisher;
        this.categoryId = categoryId;
        this.icon = icon;
        this.icon_72 = icon_72;
        this.rating = rating;
        this.downloads = downloads;
        this.createdAt = Utility.dateTimeToDbString(Utility.now());
        this.updatedAt = Utility.dateTimeToDbString(Utility.now());
    }

    /**
     * Keeps the given timestamps and takes the rating as a double, with nothing recomputed.
     */
    public Application(String packageName, String name, String publisher, Long categoryId,
                       String icon, String icon_72, double rating, String downloads,
                       String createdAt, String updatedAt) {
        this.packageName = packageName;
        this.name = name;
        this.publisher = publisher;
        this.categoryId = categoryId;
        this.icon = icon;
        this.icon_72 = icon_72;
        this.rating = rating;
        this.downloads = downloads;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, the Sugar id last.
     */
    protected Application(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        publisher = in.readString();
        icon = in.readString();
        icon_72 = in.readString();
        rating = in.readDouble();
        downloads = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        categoryId = (Long) in.readValue(Long.class.getClassLoader());
        // The Sugar id is restored with setId, and a null id written by writeToParcel comes back
        // null.
        setId((Long) in.readValue(Long.class.getClassLoader()));
    }

    /**
     * Required by Parcelable so Android can rebuild instances and arrays from a parcel.
     */
    public static final Creator<Application> CREATOR = new Creator<Application>() {
        @Override
        public Application createFromParcel(Parcel in) {
            return new Application(in);
        }

        @Override
        public Application[] newArray(int size) {
            return new Application[size];
        }
    };

    @Override
    public String toString() {
        // Prints rating quoted like the string fields, and categoryId unquoted.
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

    public double getRating() {
        return rating;
    }

    /**
     * Accepts whole-number ratings only; the value is widened into the double field.
     */
    public void setRating(long rating) {
        this.rating = rating;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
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
        // writeValue tags the type, so a null categoryId or id survives the round trip; the reader
        // must call readValue at this same position.
        dest.writeValue(categoryId);
        dest.writeValue(getId());
    }
}
