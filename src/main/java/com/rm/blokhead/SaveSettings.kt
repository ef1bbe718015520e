/*
 * Suspends until the repository's save returns; failures reach the caller.
 */
package com.rm.blokhead

import com.rm.blokhead.data.Settings
import com.rm.blokhead.data.SettingsRepository

private suspend fun saveSettings(store: SettingsRepository, settings: Settings) {
    store.save(settings)
}
