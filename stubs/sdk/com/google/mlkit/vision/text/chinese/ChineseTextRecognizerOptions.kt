/*
 * Stand-in for ML Kit's Chinese recognizer options (see TextRecognition.kt in the parent folder):
 * it carries no settings.
 */
package com.google.mlkit.vision.text.chinese

class ChineseTextRecognizerOptions private constructor() {
    class Builder {
        fun build(): ChineseTextRecognizerOptions = ChineseTextRecognizerOptions()
    }
}
