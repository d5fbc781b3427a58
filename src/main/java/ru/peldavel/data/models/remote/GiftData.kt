/*
 * Holds one gift URL, which Gson reads from the JSON key "link".
 */
package ru.peldavel.data.models.remote

import com.google.gson.annotations.SerializedName

data class GiftData(
    @SerializedName(value = "link") val url: String
)
