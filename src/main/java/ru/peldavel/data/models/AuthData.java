/*
 * Holds the result of authentication as parsed by Gson: a user token, whether a subscription is
 * active, and a user id, each mapped from the snake_case JSON key in its annotation.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class AuthData {
    @SerializedName(value = "user_token")
    private String user_token;
    @SerializedName(value = "active_subscription")
    private boolean active_subscription;
    @SerializedName(value = "user_id")
    private int user_id;

    /**
     * Builds the object directly from values the caller already has, without going through Gson.
     */
    public AuthData(String user_token, boolean active_subscription, int user_id) {
        this.user_token = user_token;
        this.active_subscription = active_subscription;
        this.user_id = user_id;
    }

    public int getUserId() {
        return user_id;
    }

    public String getUserToken() {
        return user_token;
    }

    public boolean isActiveSubscription() {
        return active_subscription;
    }
}
