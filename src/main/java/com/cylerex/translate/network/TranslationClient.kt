/*
 * Each call builds a signature by joining the app key, both languages, the texts separated by
 * newlines, the time in milliseconds, a random UUID and the app secret with "|". That string is
 * hashed with SHA-256 and the digest is written as lowercase hex. The request carries the same
 * fields without the secret. It is posted as JSON to the configured URL on the calling thread, and
 * the reply is parsed into TransResponse.
 */
package com.cylerex.translate.network

import android.content.Context
import com.google.gson.Gson
import com.photo.translation.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.UUID

/**
 * Sends texts to the translation server that the settings name, signed with the app's key and secret.
 */
class TranslationClient(private val context: Context) {
    private val gson = Gson()

    /** The translations in the order of texts; a refusal or an I/O error throws IOException with its message. */
    fun translate(from: String, to: String, texts: List<String>): List<String> {
        val resources = context.resources
        val appKey = resources.getString(R.string.translate_app_key)
        val timestamp = System.currentTimeMillis()
        val nonce = UUID.randomUUID().toString()
        val signed = listOf(appKey, from, to, texts.joinToString("\n"), timestamp, nonce,
            resources.getString(R.string.translate_app_secret)).joinToString("|")
        // Each byte becomes two hex digits, so the signature is 64 characters long.
        val sig = MessageDigest.getInstance("SHA-256").digest(signed.toByteArray())
            .joinToString("") { "%02x".format(it) }
        val request = TransRequest(appKey, to, texts, from, timestamp, nonce, sig)
        val connection = URL(resources.getString(R.string.translate_server_url)).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(gson.toJson(request).toByteArray()) }
            val response = connection.inputStream.reader().use { gson.fromJson(it, TransResponse::class.java) }
            if (!response.isSuccess) throw IOException(response.message ?: "translation refused")
            // A null entry becomes an empty string, which keeps indices aligned with texts; a
            // missing list throws instead.
            return response.result?.texts?.map { it.orEmpty() } ?: throw IOException("no translations")
        } finally {
            // This also runs after a throw, so the connection is released on every outcome.
            connection.disconnect()
        }
    }
}
