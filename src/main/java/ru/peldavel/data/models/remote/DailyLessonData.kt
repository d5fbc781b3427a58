package ru.peldavel.data.models.remote

import json.JsonField

/**
 * The daily lesson together with its hash and saved image URL.
 */
data class DailyLessonData(
    @field:JsonField("daily_lesson") val dailyLessonDetails: DailyLessonDetails,
    @field:JsonField("hash") val hash: String,
    @field:JsonField("saved_image_url") val savedImageUrl: String,
)
