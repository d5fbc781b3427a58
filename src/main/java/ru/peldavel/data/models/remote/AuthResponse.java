/*
 * Gson model for an auth reply: the "_data" object maps to AuthData, alongside the code, message
 * and payment flag declared in ServerResponse.
 */
package ru.peldavel.data.models.remote;

import ru.peldavel.data.models.AuthData;

import com.google.gson.annotations.SerializedName;

public class AuthResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private AuthData data;

    public AuthData getAuthData() {
        return data;
    }
}
