// Stand-in for the on-device text recognizer: it hands the picture on to Debian's tesseract (tesseract-ocr with the
// eng and spa data) and returns each line of text that it reads, with the line's box.
package recognizer

import android.graphics.Bitmap
import android.graphics.Rect
import java.io.File
import java.io.IOException
import java.util.Locale

class TextLine(val text: String, val boundingBox: Rect)

object TextRecognizer {

    /** Reads the upright picture in the given languages (ISO 639-1 codes, as "en"). */
    fun process(bitmap: Bitmap, languages: List<String>): List<TextLine> {
        val file = File.createTempFile("recognize", ".png")
        try {
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val tesseractLanguages = languages.joinToString("+") { Locale(it).isO3Language }
            val process = ProcessBuilder("tesseract", file.path, "stdout", "-l", tesseractLanguages, "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val rows = process.inputStream.bufferedReader().readLines()
            if (process.waitFor() != 0) throw IOException("tesseract failed on ${file.path}")
            return lines(rows)
        } finally {
            file.delete()
        }
    }

    /** Joins tesseract's word rows (level 5) into lines by block, paragraph and line number. */
    private fun lines(rows: List<String>): List<TextLine> =
        rows.drop(1).map { it.split('\t') }
            .filter { it.size == 12 && it[0] == "5" && it[11].isNotBlank() }
            .groupBy { it.subList(2, 5) }.values
            .map { words ->
                val box = Rect()
                words.forEach {
                    val (left, top, width, height) = it.subList(6, 10).map(String::toInt)
                    box.union(left, top, left + width, top + height)
                }
                TextLine(words.joinToString(" ") { it[11].trim() }, box)
            }
}
