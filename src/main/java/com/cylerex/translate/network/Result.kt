/*
 * Holds the translated texts carried inside a TransResponse.
 */
package com.cylerex.translate.network

import androidx.annotation.Keep

@Keep
data class Result(

	var texts: List<String?>? = null,
)
