/*
 * Translation response: success flag defaulting to true, message and result.
 */
package com.cylerex.translate.network

import androidx.annotation.Keep

@Keep
data class TransResponse(

	var isSuccess: Boolean = true,

	var message:String? = null,

	var result: Result? = null
)
