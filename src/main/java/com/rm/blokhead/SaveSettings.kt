package com.rm.blokhead

import com.rm.blokhead.data.Settings
import com.rm.blokhead.data.SettingsStore

/**
 * Suspends until store.save returns; any exception it throws reaches the caller.
 */
private suspend fun saveSettings(store: SettingsStore, settings: Settings) {
    store.save(settings)
}
