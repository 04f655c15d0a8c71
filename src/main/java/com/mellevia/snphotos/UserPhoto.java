package com.mellevia.snphotos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user's photo at one of the six indexes, with its download path.
 */
public class UserPhoto {

    @Expose
    @SerializedName("user_id")
    private int userId;
    @Expose
    @SerializedName("photo_index")
    private int photoIndex;
    @Expose
    @SerializedName("path")
    private String path;

    public int getPhotoIndex() {
        return photoIndex;
    }

    public String getPath() {
        return path;
    }
}
