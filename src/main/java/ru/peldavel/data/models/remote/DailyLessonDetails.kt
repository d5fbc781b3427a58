/*
 * Holds a daily lesson's id, nullable names and paid flag; a paid lesson skips the basic-course
 * warning.
 */
package ru.peldavel.data.models.remote

import com.google.gson.annotations.SerializedName

data class DailyLessonDetails(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("name") val name: String?,
    @field:SerializedName("subname") val subName: String?,
    @field:SerializedName("paid") val paid: Boolean,
)
