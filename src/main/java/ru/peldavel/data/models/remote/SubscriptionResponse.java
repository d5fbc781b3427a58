/*
 * Gson model for a subscription reply: the "_data" object becomes SubscriptionData, beside the
 * status fields from ServerResponse.
 */
package ru.peldavel.data.models.remote;

import ru.peldavel.data.models.SubscriptionData;

import com.google.gson.annotations.SerializedName;

public class SubscriptionResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private SubscriptionData data;

    public SubscriptionData getSubData() {
        return data;
    }
}
