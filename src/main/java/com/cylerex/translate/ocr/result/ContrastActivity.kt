/*
 * Reads the CompleteTransfer binder from the intent extras and adds one table row for each line
 * and its translation, with the source text on the left. Without the binder or its result, the
 * activity keeps an empty table.
 */
package com.cylerex.translate.ocr.result

import android.os.Bundle
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.photo.translation.R

/**
 * Shows each recognized text of the CompleteResult handed in ("complete_result") beside its translation.
 */
class ContrastActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contrast)
        val table = findViewById<TableLayout>(R.id.contrast_table)
        val result = (intent.extras?.getBinder("complete_result") as? CompleteTransfer)?.result ?: return
        // 16 dp in pixels, used as the gap below each row and to the right of each source text.
        val gap = (16 * resources.displayMetrics.density).toInt()
        // zip pairs the lists by index and stops at the shorter one, so extra lines or
        // translations are not shown.
        result.lines.zip(result.translations).forEach { (line, translation) ->
            table.addView(TableRow(this).apply {
                setPadding(0, 0, 0, gap)
                addView(TextView(this@ContrastActivity).apply { text = line.text; setPadding(0, 0, gap, 0) })
                addView(TextView(this@ContrastActivity).apply { text = translation })
            })
        }
    }
}
