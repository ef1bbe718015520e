package com.rm.blokhead.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The app's name and version. */
@Composable
fun AboutScreen(versionName: String, onBack: () -> Unit) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("BlokHead", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineMedium)
            Text("Version $versionName")
            OutlinedButton(
                onClick = onBack,
                colors = ghostButtonColors(),
                border = GhostBorder,
                modifier = Modifier.gamepadFocusable(onClick = onBack),
                content = aboutBackLabel,
            )
        }
    }
}
