/*
 * Holds the list of favourite lessons read from the favorite_lessons JSON key.
 */
package ru.peldavel.data.models.remote

import ru.peldavel.data.models.FavouritesData
import com.google.gson.annotations.SerializedName

data class FavouriteLessonsData(
    @field:SerializedName("favorite_lessons") val favLessons: List<FavouritesData>,
)
