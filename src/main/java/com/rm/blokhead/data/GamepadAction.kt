/*
 * The gameplay commands, each usable as a key of a bindings map.
 */
package com.rm.blokhead.data

/** A gameplay command that a gamepad key can be bound to. */
enum class GamepadAction {
    MoveLeft,
    MoveRight,
    MoveForward,
    MoveBackward,
    RotateXPositive,
    RotateXNegative,
    RotateYPositive,
    RotateYNegative,
    RotateZPositive,
    RotateZNegative,
    HardDrop,
    Pause,
}
