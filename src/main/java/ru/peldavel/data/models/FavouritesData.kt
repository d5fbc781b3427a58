package ru.peldavel.data.models

import json.JsonField

/**
 * One favourites entry. Only `subName` may be null.
 */
data class FavouritesData(
    @field:JsonField("id") val id: Int,
    @field:JsonField("favorite_name") val name: String,
    @field:JsonField("favorite_subname") val subName: String?,
    @field:JsonField("paid") val paid: Boolean,
    @field:JsonField("favorite_image_url") val imageUrl: String,
    @field:JsonField("type") val type: String,
)
