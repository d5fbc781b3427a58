/*
 * Holds the status envelope that every typed reply in this package extends: a numeric code, a
 * message and a need-payment flag, stored under "_code", "_msg" and "_need_payment". Gson fills
 * these fields through the annotations and the no-argument constructor. The String constructor
 * reads the same keys by hand with org.json.
 */
package ru.peldavel.data.models.remote;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
    @SerializedName(value = "_code")
    private int code;

    @SerializedName(value = "_msg")
    private String msg;

    @SerializedName(value = "_need_payment")
    private boolean needPayment;

    public ServerResponse() {}

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean getNeedPayment() {
        return needPayment;
    }

    /**
     * Starts from code 400, an empty message and false. Each key that is present overwrites its
     * default. On a JSONException the trace is printed, and keys not yet read keep their defaults,
     * so a reply that breaks while parsing can still carry a code that was already read.
     */
    public ServerResponse(String json) {
        this.code = 400;
        this.msg = "";
        this.needPayment = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("_code")) {
                this.code = jsonObject.getInt("_code");
            }

            if (jsonObject.has("_msg")) {
                this.msg = jsonObject.getString("_msg");
            }

            if (jsonObject.has("_need_payment")) {
                this.needPayment = jsonObject.getBoolean("_need_payment");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
