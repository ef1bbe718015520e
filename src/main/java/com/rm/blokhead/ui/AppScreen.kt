/*
 * Names every screen the app can show.
 */
package com.rm.blokhead.ui

enum class AppScreen { MENU, GAME, HIGH_SCORES, SETTINGS, CONTROLLER, ABOUT }
