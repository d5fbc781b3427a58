/*
 * Models a Gson-parsed response whose underscore-prefixed keys carry a status code, message,
 * payment flag and optional gift data.
 */
package ru.peldavel.data.models.remote

import com.google.gson.annotations.SerializedName

data class GiftPeldavelResponse(
    @SerializedName(value = "_code") private var code: Int = 0,
    @SerializedName(value = "_msg") private val msg: String?,
    @SerializedName(value = "_need_payment") private val needPayment: Boolean,
    @SerializedName(value = "_data") val giftData: GiftData? = null
)
