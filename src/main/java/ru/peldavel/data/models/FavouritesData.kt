/*
 * Holds one favourite lesson as Gson reads it, with each property filled from the snake_case JSON
 * key in its annotation; subName may be null.
 */
package ru.peldavel.data.models

import com.google.gson.annotations.SerializedName

data class FavouritesData(
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("favorite_name") val name: String,
    @field:SerializedName("favorite_subname") val subName: String?,
    @field:SerializedName("paid") val paid: Boolean,
    @field:SerializedName("favorite_image_url") val imageUrl: String,
    @field:SerializedName("type") val type: String,
)
