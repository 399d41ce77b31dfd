/*
 * Parses the profile answer. The picture URL is reached through nested levels: picture, then data,
 * then url.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The Facebook Graph "me" answer (its own snake_case keys).
 */
public class FacebookGraphUser {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("email")
    private String email;
    private String first_name;
    private String last_name;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("birthday")
    private String birthday;
    private FacebookPicture picture;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    /**
     * Returns null when the answer had no picture, so callers must check it and its data before
     * reading the URL.
     */
    public FacebookPicture getFacebookPicture() {
        return picture;
    }

    public static class FacebookPicture {
        @Expose
        @SerializedName("data")
        private FacebookData data;

        public FacebookData getFacebookData() {
            return data;
        }
    }

    public static class FacebookData {
        @Expose
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
