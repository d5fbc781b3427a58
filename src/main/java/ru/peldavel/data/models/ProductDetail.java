/*
 * One subscription offer as parsed by Gson, which PaymentData fills from its monthly and annual
 * objects. It carries display strings for title, prices, lines, button and badge, plus the store
 * product id.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class ProductDetail {
    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "price")
    private String price;
    @SerializedName(value = "sub_price")
    private String sub_price;
    @SerializedName(value = "bottom_line")
    private String bottom_line;
    @SerializedName(value = "sub_button")
    private String sub_button;
    @SerializedName(value = "badge")
    private String badge;
    @SerializedName(value = "product_id")
    private String product_id;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getSub_price() {
        return sub_price;
    }

    public String getBottom_line() {
        return bottom_line;
    }

    public String getSub_button() {
        return sub_button;
    }

    public String getBadge() {
        return badge;
    }

    public String getProduct_id() {
        return product_id;
    }

    /**
     * div_by is a boxed Integer, so it is null when the JSON omits it, and callers must check
     * before unboxing to int.
     */
    public Integer getDiv_by() {
        return div_by;
    }

    @SerializedName(value = "div_by")
    private Integer div_by;

    /**
     * Explicit no-argument constructor that Gson uses to create instances before setting fields.
     */
    public ProductDetail() {
    }
}
