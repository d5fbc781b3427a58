/*
 * Same envelope shape as the daily lesson reply: the status fields are private, and only favData
 * from _data is readable.
 */
package ru.peldavel.data.models.remote

import com.google.gson.annotations.SerializedName

data class FavouriteLessonsResponse(
    @field:SerializedName("_code") private var code: Int = 0,
    @field:SerializedName("_msg") private val msg: String?,
    @field:SerializedName("_need_payment") private val needPayment: Boolean,
    @field:SerializedName("_data") val favData: FavouriteLessonsData,
)
