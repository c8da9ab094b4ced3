/*
 * Holds the list of designs carried in a designs response body.
 */
package com.lanmero.models

import androidx.annotation.Keep

@Keep data class Body(
    val designs: List<Design>
)
