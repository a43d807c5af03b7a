/*
 * Draws the people section of the settings page as a card: one row per person in the UI state,
 * each with edit and delete buttons, and an add button below. It changes no data itself. It only
 * writes to three MutableState holders that the caller owns. editingPerson and showPersonDialog
 * together open the person dialog, with a person set for editing or null for adding.
 * pendingDeletePerson records which person's delete button was pressed, and acting on it is left
 * to the caller. MistakeSettingsPersonListItem wraps the composable as a LazyItemScope lambda so a
 * lazy list can host it.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torritec.assistant.feature.mistakebook.domain.model.Person
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsUiState
import com.torritec.assistant.presentation.components.glass.GlassIconButton
import com.torritec.assistant.presentation.components.glass.GlassTextButton

@Composable
fun LazyItemScope.PeopleSettingsItem(
    state: State<MistakeSettingsUiState>,
    editingPerson: MutableState<Person?>,
    showPersonDialog: MutableState<Boolean>,
    pendingDeletePerson: MutableState<Person?>
) {
    SettingsCard(title = "人员档案") {
        // An empty list shows placeholder text instead of rows. The add button below still appears
        // in both cases.
        if (state.value.people.isEmpty()) {
            Text("还没有人员档案", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            // Reading state.value here means the card recomposes when the people list changes.
            // forEach composes every row at once rather than lazily.
            state.value.people.forEach { person ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) takes the row's leftover width, which pushes both buttons to the
                    // right end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(person.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
                        // A grade that is empty or only whitespace shows a fallback label.
                        Text(
                            person.grade.ifBlank { "未设置年级" },
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The person is set before the dialog flag so the dialog sees which person to
                    // edit.
                    GlassIconButton(
                        onClick = { editingPerson.value = person; showPersonDialog.value = true },
                        icon = { Icon(Icons.Rounded.Edit, contentDescription = null) }
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Only marks the person; nothing is deleted here.
                    GlassIconButton(
                        onClick = { pendingDeletePerson.value = person },
                        icon = { Icon(Icons.Rounded.Delete, contentDescription = null) }
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Setting editingPerson to null signals add mode and also clears any person left over from
        // an earlier edit.
        GlassTextButton(
            text = "添加人员",
            onClick = { editingPerson.value = null; showPersonDialog.value = true }
        )
    }
}

/** 设置页的人员档案项。 */
internal fun MistakeSettingsPersonListItem(
    state: State<MistakeSettingsUiState>,
    editingPerson: MutableState<Person?>,
    showPersonDialog: MutableState<Boolean>,
    pendingDeletePerson: MutableState<Person?>
): @Composable LazyItemScope.() -> Unit = { PeopleSettingsItem(state, editingPerson, showPersonDialog, pendingDeletePerson) }
