/*
 * Parses paywall texts and two subscription offers from a JSON string by hand with org.json
 * instead of through Gson. The constructor reads the object under the _data key and copies each
 * string field only when its key is present. It hands the monthly and annual sub-objects to Gson
 * as ProductDetail, and getters then expose what was found.
 */
package ru.peldavel.data.models;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class PaymentData {
    @SerializedName(value = "quote")
    private String quote;

    /**
     * A missing _data key leaves every field at its initial value. A JSONException is caught and
     * printed, so construction still finishes, keeping whatever fields were set before the
     * failure.
     */
    public PaymentData(String json) {
        try {
            JSONObject main = new JSONObject(json);
            if(main.has("_data")){
                JSONObject data = main.getJSONObject("_data");
                if(data.has("quote")){
                    quote = data.getString("quote");
                }
                if(data.has("heading")){
                    heading = data.getString("heading");
                }
                if(data.has("name")){
                    name = data.getString("name");
                }
                if(data.has("trial_line")){
                    trial_line = data.getString("trial_line");
                }
                if(data.has("monthly")){
                    // The offer is turned back into text with toString and parsed into
                    // ProductDetail. If the key holds a non-object, getJSONObject throws and every
                    // later field is skipped.
                    monthly = (new Gson()).fromJson(data.getJSONObject("monthly").toString(),ProductDetail.class);
                }
                if(data.has("annual")){
                    annual = (new Gson()).fromJson(data.getJSONObject("annual").toString(),ProductDetail.class);
                }
                if(data.has("button")){
                    button = data.getString("button");
                }
                if(data.has("restore_purchases")){
                    restore_purchases = data.getString("restore_purchases");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SerializedName(value = "trial_line")
    private String trial_line;
    @SerializedName(value = "name")
    private String name;

    public ProductDetail getAnnual() {
        return annual;
    }

    public ProductDetail getMonthly() {
        return monthly;
    }

    public String getButton() {
        return button;
    }

    public String getRestore_purchases() {
        return restore_purchases;
    }

    public String getHeading() {
        return heading;
    }

    /**
     * Field initializers run before the constructor body, so absent keys leave empty strings here
     * and null offers below, while quote, name and trial_line stay null.
     */
    @SerializedName(value = "heading")
    private String heading= "";

    @SerializedName(value = "monthly")
    private ProductDetail monthly = null;

    @SerializedName(value = "annual")
    private ProductDetail annual = null;
    @SerializedName(value = "button")
    private String button = "";
    @SerializedName(value = "restore_purchases")
    private String restore_purchases = "";
}
