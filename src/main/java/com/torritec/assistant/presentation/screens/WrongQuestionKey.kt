/*
 * Turns a list index into a key by applying the key function to the item at that index.
 */
package com.torritec.assistant.presentation.screens

private class WrongQuestionKey(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
