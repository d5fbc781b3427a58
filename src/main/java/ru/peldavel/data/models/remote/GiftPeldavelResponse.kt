package ru.peldavel.data.models.remote

import u5.b_2

/**
 * msg and needPayment have no default; code starts at 0, giftData null.
 */
data class GiftPeldavelResponse(
    @b_2(value = "_code") private var code: Int = 0,
    @b_2(value = "_msg") private val msg: String?,
    @b_2(value = "_need_payment") private val needPayment: Boolean,
    @b_2(value = "_data") val giftData: GiftData? = null
)
