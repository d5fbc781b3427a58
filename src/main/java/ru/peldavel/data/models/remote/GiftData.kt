package ru.peldavel.data.models.remote

import u5.b_2

/**
 * url has no default and is non-null, so it is always set.
 */
data class GiftData(
    @b_2(value = "link") val url: String
)
