/*
 * Holds the strings for a promotional offer screen, parsed by Gson from snake_case keys. These
 * cover pricing and discount text, the product id, headings and legal notes, and button labels.
 * Every value is a String, including price and discount, so any arithmetic needs parsing first.
 * Fields absent from the JSON stay null.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class PaymentDataPromo {
    @SerializedName(value = "price")
    private String price;
    @SerializedName(value = "discount")
    private String discount;
    @SerializedName(value = "sub_discount")
    private String sub_discount;
    @SerializedName(value = "product_id")
    private String product_id;
    @SerializedName(value = "heading")
    private String heading;
    @SerializedName(value = "caption")
    private String caption;

    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getSub_discount() {
        return sub_discount;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getHeading() {
        return heading;
    }

    public String getCaption() {
        return caption;
    }

    public String getCancel_note() {
        return cancel_note;
    }

    public String getPolicy() {
        return policy;
    }

    public String getTerms() {
        return terms;
    }

    public String getRestore_purchases() {
        return restore_purchases;
    }

    public String getButton() {
        return button;
    }

    /**
     * There is no constructor or setter, so these fields are filled only by Gson and read through
     * getters.
     */
    @SerializedName(value = "cancel_note")
    private String cancel_note;
    @SerializedName(value = "policy")
    private String policy;
    @SerializedName(value = "terms")
    private String terms;
    @SerializedName(value = "restore_purchases")
    private String restore_purchases;
    @SerializedName(value = "button")
    private String button;
}
