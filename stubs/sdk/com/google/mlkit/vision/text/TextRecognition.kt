/*
 * Stand-in for ML Kit's text recognition client (com.google.mlkit:text-recognition-chinese is not
 * served by any registry, and no ML Kit recognizer runs under Robolectric: it is native code).
 * It holds only the members MistakeOcrService calls and recognises nothing: every image gives an
 * empty Text result, so OCR leaves the fields for the user to type.
 */
package com.google.mlkit.vision.text

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions

object TextRecognition {
    @JvmStatic
    fun getClient(options: ChineseTextRecognizerOptions): TextRecognizer = TextRecognizer()
}

class TextRecognizer internal constructor() {
    /** Completes at once with an empty result. */
    fun process(image: InputImage): Task<Text> = Tasks.forResult(Text(emptyList()))
}

/** Recognised text: blocks of lines, each line with its box in image pixels. */
class Text(val textBlocks: List<TextBlock>) {
    class TextBlock(val lines: List<Line>)

    class Line(val text: String, val boundingBox: Rect?)
}
