/*
 * Gson model for a promo payment reply: the "_data" object becomes PaymentDataPromo, beside the
 * status fields from ServerResponse.
 */
package ru.peldavel.data.models.remote;

import ru.peldavel.data.models.PaymentDataPromo;

import com.google.gson.annotations.SerializedName;

public class PaymentDataPromoResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private PaymentDataPromo data;

    public PaymentDataPromo getData() {
        return data;
    }
}
