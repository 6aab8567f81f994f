package com.cylerex.translate.ocr.exception

/** The picture holds no text that the recognizer could read. */
class NoContentException(message: String) : Exception(message)
