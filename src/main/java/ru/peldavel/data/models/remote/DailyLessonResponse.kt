/*
 * Envelope for the daily lesson reply: code, message and payment flag are private, so callers can
 * read only dailyLessonData from _data.
 */
package ru.peldavel.data.models.remote

import com.google.gson.annotations.SerializedName

data class DailyLessonResponse(
    @field:SerializedName("_code") private var code: Int = 0,
    @field:SerializedName("_msg") private val msg: String?,
    @field:SerializedName("_need_payment") private val needPayment: Boolean,
    @field:SerializedName("_data") val dailyLessonData: DailyLessonData,
)
