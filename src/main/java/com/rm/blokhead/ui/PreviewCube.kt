package com.rm.blokhead.ui

import androidx.compose.ui.graphics.Color

/** A cube at a grid position, with the colors of its top, left and right faces. */
data class PreviewCube(val x: Int, val y: Int, val z: Int, val top: Color, val left: Color, val right: Color)
