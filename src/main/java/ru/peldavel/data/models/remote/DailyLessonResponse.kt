package ru.peldavel.data.models.remote

import json.JsonField

/**
 * Response envelope. Code, message and payment flag are private; only the data is exposed.
 */
data class DailyLessonResponse(
    @field:JsonField("_code") private var code: Int = 0,
    @field:JsonField("_msg") private val msg: String?,
    @field:JsonField("_need_payment") private val needPayment: Boolean,
    @field:JsonField("_data") val dailyLessonData: DailyLessonData,
)
