/*
 * Carries a purchase's package name, product id and token and packs them into one Base64 string.
 */
package ru.peldavel.data.models;

import android.util.Base64;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Receipt {
    @SerializedName(value = "package_name")
    private String package_name;
    @SerializedName(value = "product_id")
    private String product_id;
    @SerializedName(value = "purchase_token")
    private String purchase_token;

    public Receipt(String package_name, String product_id, String purchase_token) {
        this.package_name = package_name;
        this.product_id = product_id;
        this.purchase_token = purchase_token;
    }

    /**
     * Serializes this object to JSON with Gson using the annotated keys, takes the bytes in the
     * platform default charset, and Base64-encodes them without line breaks.
     */
    public String toBase64(){
        return Base64.encodeToString((new Gson()).toJson(this).getBytes(), Base64.NO_WRAP);
    }
}
