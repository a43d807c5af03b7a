/*
 * Draws the location and trigger-radius section of the add-alarm form inside a parent column. It
 * reads one snapshot of the add-alarm state, labels the location button from that snapshot and
 * shows one chip per preset radius. Clicks go to callback objects: LocationPickerOpenAction
 * chooses between the picker and the permission prompt, and RadiusSelectAction sends the chosen
 * radius to the view model.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torritec.assistant.presentation.components.glass.GlassChip
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton
import java.util.Locale

@Composable
internal fun ColumnScope.LocationAlarmContent(
    state: State<AddLocationAlarmState>,
    context: Context,
    showLocationPicker: MutableState<Boolean>,
    showLocationPermissionRequired: MutableState<Boolean>,
    viewModel: LocationAlarmViewModel
) {
    // Reading state.value here subscribes this composable to the state, so it recomposes whenever
    // the add-alarm state changes.
    val addAlarmState = state.value
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "选择位置",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        // A non-null address always wins. Otherwise a latitude or longitude of exactly 0.0 counts
        // as no selection. Any other pair is shown to four decimals in the default locale, so
        // 39.90421 and 116.40739 give (39.9042, 116.4074).
        GlassPrimaryButton(
            text =
                addAlarmState.address
                    ?: if (addAlarmState.latitude == 0.0 || addAlarmState.longitude == 0.0) {
                        "点击选择位置"
                    } else {
                        "已选择位置 (${String.format(
                            Locale.getDefault(),
                            "%.4f",
                            addAlarmState.latitude
                        )}, ${String.format(Locale.getDefault(), "%.4f", addAlarmState.longitude)})"
                    },
            onClick = LocationPickerOpenAction(context,
                showLocationPicker,
                showLocationPermissionRequired
            ),
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = Icons.Default.Place
        )
        Text(
            text = "触发范围",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Medium
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Exact equality decides which chip is selected, so a radius other than 500, 1000 or
            // 2000 leaves every chip unselected. Weight 1f splits the row evenly among the three
            // chips.
            listOf(500, 1000, 2000).forEach { radius ->
                GlassChip(
                    text = "${radius}米",
                    selected = addAlarmState.radiusMeters == radius,
                    onClick = RadiusSelectAction(viewModel, radius),
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
