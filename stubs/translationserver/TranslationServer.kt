// Stand-in for the translation server: a small HTTP server on loopback that takes TransRequest as JSON at
// /translate and answers TransResponse, handing each text on to Debian's apertium (apertium-eng-spa: en <-> es).
// The same language in and out comes back as it is; a pair that apertium has no mode for is refused.
// Start: mvn -q compile exec:java -Dexec.mainClass=translationserver.TranslationServer (port 8765; run by java
// directly, a first argument gives another port)
package translationserver

import com.cylerex.translate.network.Result
import com.cylerex.translate.network.TransRequest
import com.cylerex.translate.network.TransResponse
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale

object TranslationServer {
    const val DEFAULT_PORT = 8765
    private val gson = Gson()

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toInt() ?: DEFAULT_PORT
        start(port)
        println("translation server on 127.0.0.1:$port")
    }

    fun start(port: Int): HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/translate") { exchange ->
                val response = try {
                    val request = exchange.requestBody.reader().use { gson.fromJson(it, TransRequest::class.java) }
                    TransResponse(result = Result(translate(request)))
                } catch (e: Exception) {
                    TransResponse(isSuccess = false, message = e.message)
                }
                val body = gson.toJson(response).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }

    private fun translate(request: TransRequest): List<String?> {
        val texts = request.texts ?: throw IllegalArgumentException("no texts")
        if (request.from == request.to) return texts
        val mode = "${Locale(request.from ?: "").isO3Language}-${Locale(request.to ?: "").isO3Language}"
        if (!File("/usr/share/apertium/modes/$mode.mode").isFile) {
            throw IllegalArgumentException("unsupported language pair ${request.from}-${request.to}")
        }
        return texts.map { text -> text?.let { apertium(mode, it) } }
    }

    private fun apertium(mode: String, text: String): String {
        val process = ProcessBuilder("apertium", "-u", mode).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        process.outputStream.use { it.write(text.toByteArray()) }
        val output = process.inputStream.bufferedReader().readText().trim()
        if (process.waitFor() != 0) throw IOException("apertium $mode failed")
        return output
    }
}
