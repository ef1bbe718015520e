/*
 * Hosts the app: onCreate builds the platform, then sets the themed BlokHeadApp content. Key and
 * generic motion events go to the router before the normal dispatch.
 */
package com.rm.blokhead

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.rm.blokhead.ui.theme.BlokHeadTheme

/** The start: the app in its theme, with gamepad keys and hat motion handed to the router first. */
class MainActivity : ComponentActivity() {
    private val router = GamepadInputRouter()
    lateinit var platform: BlokHeadPlatform
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        platform = BlokHeadPlatform(this)
        setContent { BlokHeadTheme { BlokHeadApp(platform, router) } }
    }

    /**
     * A null from the router passes the event on to the default dispatch; a true or false from the
     * router is returned as it is.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean = router.handle(event) ?: super.dispatchKeyEvent(event)

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean =
        router.handleMotion(event) ?: super.dispatchGenericMotionEvent(event)
}
