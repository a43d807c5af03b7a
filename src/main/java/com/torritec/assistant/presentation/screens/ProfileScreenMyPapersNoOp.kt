/*
 * Empty singleton callback used where a my-papers action is expected.
 */
package com.torritec.assistant.presentation.screens

internal object ProfileScreenMyPapersNoOp : () -> Unit { override fun invoke() {} }
