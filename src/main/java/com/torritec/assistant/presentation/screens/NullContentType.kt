/*
 * A content type function for lazy lists that returns null for every item.
 */
package com.torritec.assistant.presentation.screens

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
