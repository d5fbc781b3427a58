/*
 * Wraps a daily lesson's details with a hash string and a saved image URL, mapped from JSON by
 * Gson.
 */
package ru.peldavel.data.models.remote

import com.google.gson.annotations.SerializedName

data class DailyLessonData(
    @field:SerializedName("daily_lesson") val dailyLessonDetails: DailyLessonDetails,
    @field:SerializedName("hash") val hash: String,
    @field:SerializedName("saved_image_url") val savedImageUrl: String,
)
