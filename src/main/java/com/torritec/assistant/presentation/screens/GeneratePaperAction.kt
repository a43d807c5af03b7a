/*
 * Starts paper generation, first asking for a battery optimization exemption and showing a long
 * Toast when the app is not exempt.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import android.widget.Toast
import com.torritec.assistant.utils.BatteryOptimizationHelper

/** 组一套：非免电池优化则 requestBatteryOptimizationExemption 并 Toast，再调 onGeneratePaper。 */
internal class GeneratePaperAction(
    private val context: Context,
    private val viewModel: CreateScreenViewModel
) : () -> Unit {
    override fun invoke() {
        if (!BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)) {
            BatteryOptimizationHelper.requestBatteryOptimizationExemption(context)
            Toast.makeText(context, "为保证后台生成稳定，请在设置中关闭电池优化", Toast.LENGTH_LONG).show()
        }
        // Runs on every invocation, whether or not the exemption check passed.
        viewModel.onGeneratePaper()
    }
}
