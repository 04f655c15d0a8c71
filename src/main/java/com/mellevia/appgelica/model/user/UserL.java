package com.mellevia.appgelica.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.mellevia.appgelica.util.Utility;

/**
 * A user, kept by Sugar ORM, parsed from JSON by Gson and passed between screens as a Parcelable.
 * Gson fills the Sugar id from "id"; callers copy it to remoteId before the row is saved.
 */
public class UserL extends SugarRecord implements Parcelable {

    /**
     * 0 until setRemoteId is called; bound to no JSON key.
     */
    private long remoteId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("age")
    private int age;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("city")
    private String city;
    /**
     * An int, not a boolean, so the JSON must carry a number here.
     */
    @Expose
    @SerializedName("online")
    private int online;
    @Expose
    @SerializedName("last_seen")
    private String lastSeen;
    @Expose
    @SerializedName("path")
    private String path;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * No args constructor for use in serialization
     */
    public UserL() {
    }

    /**
     * Both timestamps start as now.
     */
    public UserL(String name, int age, String gender, String country, String state, String city) {
        // remoteId and online start at 0, lastSeen and path at null.
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.country = country;
        this.state = state;
        this.city = city;
        this.createdAt = Utility.dateTimeToDbString(Utility.now());
        this.updatedAt = Utility.dateTimeToDbString(Utility.now());
    }

    /**
     * A copy with the same ids.
     */
    public UserL(UserL other) {
        // Copies the Sugar id, so saving the copy writes the same row instead of adding one.
        setId(other.getId());
        this.remoteId = other.remoteId;
        this.name = other.name;
        this.age = other.age;
        this.gender = other.gender;
        this.country = other.country;
        this.state = other.state;
        this.city = other.city;
        this.online = other.online;
        this.lastSeen = other.lastSeen;
        this.path = other.path;
        this.createdAt = other.createdAt;
        this.updatedAt = other.updatedAt;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected UserL(Parcel in) {
        // readValue, not readLong, because the Sugar id is null for a user never saved.
        setId((Long) in.readValue(Long.class.getClassLoader()));
        remoteId = in.readLong();
        name = in.readString();
        age = in.readInt();
        gender = in.readString();
        country = in.readString();
        state = in.readString();
        city = in.readString();
        online = in.readInt();
        lastSeen = in.readString();
        path = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
    }

    /**
     * Android finds this field by the exact name CREATOR; it must stay public static final.
     */
    public static final Creator<UserL> CREATOR = new Creator<UserL>() {
        @Override
        public UserL createFromParcel(Parcel in) {
            return new UserL(in);
        }

        @Override
        public UserL[] newArray(int size) {
            return new UserL[size];
        }
    };

    /**
     * 0: the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field; a new field goes into both
        // at the same place.
        dest.writeValue(getId());
        dest.writeLong(remoteId);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeString(gender);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(city);
        dest.writeInt(online);
        dest.writeString(lastSeen);
        dest.writeString(path);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    /**
     * No setter touches updatedAt; callers refresh it through setUpdatedAt.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public int getOnline() {
        return online;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getPath() {
        return path;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Names the user by remote id and name only, so that it stays the same for one user (it keys
     * the last chat messages).
     */
    @Override
    public String toString() {
        return "UserL{" +
                "remoteId=" + remoteId +
                ", name='" + name + '\'' +
                '}';
    }
}
