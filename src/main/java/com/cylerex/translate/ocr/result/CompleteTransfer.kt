package com.cylerex.translate.ocr.result

import android.os.Binder
import com.cylerex.translate.ocr.datasource.CompleteResult

/** Hands a CompleteResult to another screen of this process through an extras bundle. */
class CompleteTransfer(val result: CompleteResult?) : Binder()
