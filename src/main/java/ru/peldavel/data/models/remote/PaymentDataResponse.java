/*
 * Gson model for a payment reply: the "_data" object becomes PaymentData, beside the status fields
 * from ServerResponse.
 */
package ru.peldavel.data.models.remote;

import ru.peldavel.data.models.PaymentData;

import com.google.gson.annotations.SerializedName;

public class PaymentDataResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private PaymentData data;

    public PaymentData getData() {
        return data;
    }
}
