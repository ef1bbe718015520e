/*
 * Defines a three-value enum that only code in this file can reference.
 */
package com.rm.blokhead.ui

private enum class PadStyle { Move, Drop, Rotate }
