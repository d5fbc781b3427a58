package ru.peldavel.data.models.remote

import json.JsonField

/**
 * `paid` lessons skip the one-time basic-course warning. The name fields may be null.
 */
data class DailyLessonDetails(
    @field:JsonField("id") val id: Int,
    @field:JsonField("name") val name: String?,
    @field:JsonField("subname") val subName: String?,
    @field:JsonField("paid") val paid: Boolean,
)
