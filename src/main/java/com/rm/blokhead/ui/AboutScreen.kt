/*
 * Shows the app name as the heading, the version line, and a button that calls onBack.
 */
package com.rm.blokhead.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The app's name and version. */
@Composable
fun AboutScreen(versionName: String, onBack: () -> Unit) {
    ScreenColumn("BlokHead") {
        Text("Version $versionName")
        AppButton(onBack, content = aboutBackLabel)
    }
}
