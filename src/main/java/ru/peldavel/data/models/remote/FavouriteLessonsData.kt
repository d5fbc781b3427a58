package ru.peldavel.data.models.remote

import ru.peldavel.data.models.FavouritesData
import json.JsonField

/**
 * Favourite lessons are read from the `favorite_lessons` JSON key.
 */
data class FavouriteLessonsData(
    @field:JsonField("favorite_lessons") val favLessons: List<FavouritesData>,
)
