/*
 * Draws the settings as rows of switches, steppers, sliders and block-set buttons, all built on
 * one shared label row, and every control hands onChange a copy of the given settings with one
 * field changed. The screen keeps no state, so a control shows its new value only after the caller
 * passes the updated settings back in. The current block set is drawn as the main button and is
 * also marked selected for accessibility. Two further buttons open controller mapping and go back.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.rm.blokhead.data.BlockSet
import com.rm.blokhead.data.Settings

/**
 * One labelled control per [Settings] field; every change passes a copy to [onChange]. Controls carry
 * test tags "<label> switch", "<label> slider", "<label> -", "<label> +" and "<label> value".
 */
@Composable
fun SettingsScreen(
    settings: Settings,
    onChange: (Settings) -> Unit,
    onBack: () -> Unit,
    onConfigureController: () -> Unit,
) {
    ScreenColumn("Settings") {
        // Inside with(settings) every row reads its field from this instance and calls copy on it,
        // so each callback changes one field and keeps all the others as they were shown.
        with(settings) {
            SwitchRow("Sound", soundEnabled) { onChange(copy(soundEnabled = it)) }
            StepperRow("Well size", wellSize, Settings.WELL_SIZES) { onChange(copy(wellSize = it)) }
            StepperRow("Well height", wellHeight, Settings.WELL_HEIGHTS) { onChange(copy(wellHeight = it)) }
            // The choices go below their label: three buttons beside it would not fit a phone.
            Text("Block set", Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One button per BlockSet entry, in declaration order, labelled with set.name, so
                // renaming an entry changes the text the screen shows.
                BlockSet.entries.forEach { set ->
                    AppButton(
                        onClick = { onChange(copy(blockSet = set)) },
                        modifier = Modifier.semantics { selected = set == blockSet },
                        main = set == blockSet,
                    ) { Text(set.name) }
                }
            }
            StepperRow("Starting difficulty", startingDifficulty, Settings.DIFFICULTIES) {
                onChange(copy(startingDifficulty = it))
            }
            SwitchRow("On-screen buttons", onScreenButtonsEnabled) {
                onChange(copy(onScreenButtonsEnabled = it))
            }
            SwitchRow("Gestures", gestureControlsEnabled) { onChange(copy(gestureControlsEnabled = it)) }
            SwitchRow("Diagonal buttons", diagonalButtonsEnabled) { onChange(copy(diagonalButtonsEnabled = it)) }
            SwitchRow("Left-handed", leftHandedMode) { onChange(copy(leftHandedMode = it)) }
            // Sliders given no range run from 0 to 1; button scale passes its own bounds from
            // Settings.
            SliderRow("Button opacity", buttonOpacity) { onChange(copy(buttonOpacity = it)) }
            SliderRow("Button scale", buttonScale, Settings.BUTTON_SCALES) { onChange(copy(buttonScale = it)) }
            SliderRow("Portrait button height", portraitButtonHeight) { onChange(copy(portraitButtonHeight = it)) }
            SliderRow("Portrait button inset", portraitButtonInset) { onChange(copy(portraitButtonInset = it)) }
            SliderRow("Landscape button height", landscapeButtonHeight) {
                onChange(copy(landscapeButtonHeight = it))
            }
            SliderRow("Landscape button inset", landscapeButtonInset) { onChange(copy(landscapeButtonInset = it)) }
        }
        AppButton(onConfigureController, content = mapControlsLabel)
        AppButton(onBack, content = settingsBackLabel)
    }
}

/**
 * Shared row: the label has weight 1, so it fills whatever width the control leaves, and the
 * control sits vertically centred beside it.
 */
@Composable
private fun LabelRow(label: String, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f))
        content()
    }
}

/**
 * A touch passes the switch's new value straight to onChecked, and the gamepadFocusable click
 * sends the opposite of the current value to the same callback.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChecked: (Boolean) -> Unit) {
    LabelRow(label) {
        Switch(
            checked = checked,
            onCheckedChange = onChecked,
            modifier = Modifier.testTag("$label switch").gamepadFocusable(onClick = { onChecked(!checked) }),
        )
    }
}

/**
 * Each button sends value minus or plus one. The Boolean passed to each button is true only while
 * that step stays inside the range, so with 4..8 at value 4 it is false for minus and true for
 * plus.
 */
@Composable
private fun StepperRow(label: String, value: Int, range: IntRange, onValue: (Int) -> Unit) {
    LabelRow(label) {
        AppButton({ onValue(value - 1) }, Modifier.testTag("$label -"), value > range.first) {
            Text("−")
        }
        Text("$value", Modifier.testTag("$label value"))
        AppButton({ onValue(value + 1) }, Modifier.testTag("$label +"), value < range.last) {
            Text("+")
        }
    }
}

/**
 * The slider sends every drag position straight to onValue; its weight of 1.5 against the label's
 * 1 gives it 60% of the shared width and the label 40%.
 */
@Composable
private fun SliderRow(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float> = 0f..1f,
    onValue: (Float) -> Unit,
) {
    LabelRow(label) {
        Slider(
            value = value,
            onValueChange = onValue,
            modifier = Modifier.weight(1.5f).testTag("$label slider"),
            valueRange = range,
        )
    }
}
