package com.torritec.assistant.data.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// Extension property to create the DataStore instance
private val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")
