package ru.peldavel.data.models;

import android.util.Base64;

import t5.h_2;

import u5.b_2;

public class Receipt {
    @b_2(value = "package_name")
    private String package_name;
    @b_2(value = "product_id")
    private String product_id;
    @b_2(value = "purchase_token")
    private String purchase_token;

    public Receipt(String package_name, String product_id, String purchase_token) {
        this.package_name = package_name;
        this.product_id = product_id;
        this.purchase_token = purchase_token;
    }

    /**
     * Encodes this receipt's text form using the platform default charset. NO_WRAP yields a single
     * line with no line breaks.
     */
    public String toBase64(){
        return Base64.encodeToString((new h_2()).g(this).getBytes(), Base64.NO_WRAP);
    }
}
