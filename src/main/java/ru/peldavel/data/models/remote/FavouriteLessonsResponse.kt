package ru.peldavel.data.models.remote

import json.JsonField

/**
 * Uses the same envelope as DailyLessonResponse. Only `favData` is readable.
 */
data class FavouriteLessonsResponse(
    @field:JsonField("_code") private var code: Int = 0,
    @field:JsonField("_msg") private val msg: String?,
    @field:JsonField("_need_payment") private val needPayment: Boolean,
    @field:JsonField("_data") val favData: FavouriteLessonsData,
)
