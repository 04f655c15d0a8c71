package com.mellevia.appgelica.model.userPhoto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * A user's photo at one of the six indexes, with its download path; kept by Sugar and sent as JSON.
 */
public class UserPhoto extends SugarRecord {

    @Expose
    @SerializedName("user_id")
    private long userId;
    @Expose
    @SerializedName("photo_index")
    private int photoIndex;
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
    public UserPhoto() {
    }

    public long getUserId() {
        return userId;
    }

    public int getPhotoIndex() {
        return photoIndex;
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

    /**
     * Two rows are the same photo when user, index and path match, whatever their ids.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserPhoto)) return false;
        UserPhoto other = (UserPhoto) o;
        // Only user, index and path take part; the Sugar id and the two timestamps are ignored,
        // and two null paths count as equal.
        return userId == other.userId && photoIndex == other.photoIndex
                && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal photos hash alike. The cast keeps
        // only the low 32 bits of userId, which still gives equal ids equal hashes.
        return 31 * (31 * (int) userId + photoIndex) + (path == null ? 0 : path.hashCode());
    }

    @Override
    public String toString() {
        return "UserPhoto{" +
                "userId=" + userId +
                ", photoIndex=" + photoIndex +
                ", path='" + path + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
