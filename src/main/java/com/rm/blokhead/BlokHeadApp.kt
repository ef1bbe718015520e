/*
 * Runs the whole app from one screen state. BlokHeadApp gets the high-score, settings, bindings
 * and sound objects from the platform and switches among menu, high scores, settings, controller,
 * about and game screens. System and gamepad back presses both go through the router's shared
 * backHandler. GameScreen owns one run: it builds a GameEngine per sessionId, polls it every 100
 * ms into a HudSnapshot and sound cues, and sends every touch, button and gamepad input to the
 * engine through surface.enqueue. Layout is chosen from the box size and the platform orientation
 * as square, landscape or portrait, and clusterTopFor places the button clusters in each.
 */
package com.rm.blokhead

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.rm.blokhead.audio.Sfx
import com.rm.blokhead.data.GamepadAction
import com.rm.blokhead.data.GamepadBindings
import com.rm.blokhead.data.HighScoreEntry
import com.rm.blokhead.data.HighScoreRepository
import com.rm.blokhead.data.Settings
import com.rm.blokhead.game.FormCatalog
import com.rm.blokhead.game.GameEngine
import com.rm.blokhead.game.resolveGamepadAction
import com.rm.blokhead.render.wellBackgroundColor
import com.rm.blokhead.ui.AboutScreen
import com.rm.blokhead.ui.AppScreen
import com.rm.blokhead.ui.GameControls
import com.rm.blokhead.ui.GameHud
import com.rm.blokhead.ui.GameOverOverlay
import com.rm.blokhead.ui.GamepadBindingsScreen
import com.rm.blokhead.ui.gamepadFocusable
import com.rm.blokhead.ui.gestureControls
import com.rm.blokhead.ui.HighScoreScreen
import com.rm.blokhead.ui.HudSnapshot
import com.rm.blokhead.ui.MenuScreen
import com.rm.blokhead.ui.MoveDPad
import com.rm.blokhead.ui.NameEntryOverlay
import com.rm.blokhead.ui.PausedOverlay
import com.rm.blokhead.ui.RotateCluster
import com.rm.blokhead.ui.SettingsScreen
import com.rm.blokhead.ui.HudStat
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Multiplier applied on top of the user's button opacity in the square layout, so an opacity of
 * 1.0 draws the overlaid buttons at 0.7.
 */
private const val SQUARE_BUTTON_ALPHA = 0.7f
/**
 * Largest long-edge to short-edge ratio still treated as square: 400 by 460 dp gives 1.15 and
 * counts, while 400 by 800 dp gives 2.0 and does not.
 */
private const val SQUARE_MAX_EDGE_RATIO = 1.18f
/**
 * Unscaled edge of a control cluster; every layout multiplies it by settings.buttonScale, so a
 * scale of 1.2 gives about 187 dp.
 */
private val CLUSTER_SIZE = 156.dp
/**
 * Unit of the horizontal button inset, which is 8 dp + this × buttonScale × the orientation's
 * inset setting; scale 1 and a setting of 0.5 give 32 dp.
 */
private val EDGE_INSET_UNIT = 48.dp

/**
 * Holds the current screen and a session counter. Settings and saved bindings are read as state
 * and use their defaults until the repositories emit. Every navigation callback plays the menu
 * sound before switching, except the onExit given to GameScreen. Only the controller screen backs
 * out to settings instead of the menu.
 */
@Composable
fun BlokHeadApp(
    platform: BlokHeadPlatform,
    gamepadRouter: GamepadInputRouter,
) {
    val scope = rememberCoroutineScope()
    // Repositories and Sfx are remembered once for the composition, so recomposition reuses the
    // same instances.
    val highScoreRepository = remember { platform.createHighScoreRepository() }

    val settingsRepository = remember { platform.createSettingsRepository() }
    val settings by settingsRepository.settings.collectAsState(initial = Settings())

    val bindingsRepository = remember { platform.createGamepadBindingsRepository() }
    val savedBindings by bindingsRepository.bindings.collectAsState(initial = GamepadBindings())

    val sfx = remember { platform.createSfx() }
    // Sfx is released when this composable leaves composition; the key is sfx, which never changes
    // here.
    DisposableEffect(sfx) {
        onDispose { sfx.release() }
    }
    // Re-runs only when soundEnabled flips. This keeps the mute state in step with settings,
    // including the Settings() default used before the saved value arrives.
    LaunchedEffect(settings.soundEnabled) {
        sfx.setMuted(!settings.soundEnabled)
    }

    var screen by remember { mutableStateOf(AppScreen.MENU) }
    // Bumped on each Play, e.g. from 3 to 4, so that the engine, surface and HUD that GameScreen
    // keys on it are built fresh for the new run.
    var sessionId by remember { mutableIntStateOf(0) }

    // Installs the back action on the router for every non-game screen; the game screen sets its
    // own. The menu gets null, so back does nothing there.
    DisposableEffect(screen) {
        if (screen != AppScreen.GAME) {
            val targetForBack: (() -> Unit)? = when (screen) {
                AppScreen.MENU, AppScreen.GAME -> null
                AppScreen.HIGH_SCORES -> { { screen = AppScreen.MENU } }
                AppScreen.SETTINGS -> { { screen = AppScreen.MENU } }
                AppScreen.CONTROLLER -> { { screen = AppScreen.SETTINGS } }
                AppScreen.ABOUT -> { { screen = AppScreen.MENU } }
            }
            // Wraps the target so a back press plays the menu sound first; a null target stays
            // null.
            gamepadRouter.backHandler = targetForBack?.let { target ->
                { sfx.playMenu(); target() }
            }
        }
        // Skips clearing while the current screen is the game, because the game's own effect owns
        // the router's handlers while it is shown.
        onDispose {
            if (screen != AppScreen.GAME) gamepadRouter.backHandler = null
        }
    }

    val backEnabled = screen != AppScreen.MENU && screen != AppScreen.GAME
    // System back is enabled only on screens with a back target and just invokes the router's
    // handler, so system back and gamepad back take the same route.
    platform.BackHandler(backEnabled) { gamepadRouter.backHandler?.invoke() }

    when (screen) {
        AppScreen.MENU -> {
            // The state lives inside this branch, so entries start empty each time the menu is
            // shown, and collection stops when another screen replaces it.
            var entries by remember { mutableStateOf(emptyList<HighScoreEntry>()) }
            LaunchedEffect(Unit) {
                highScoreRepository.entries.collect { entries = it }
            }
            // topScore is the first entry's score, or null while the list is empty.
            MenuScreen(
                onPlay = { sfx.playMenu(); sessionId++; screen = AppScreen.GAME },
                onHighScores = { sfx.playMenu(); screen = AppScreen.HIGH_SCORES },
                onSettings = { sfx.playMenu(); screen = AppScreen.SETTINGS },
                onAbout = { sfx.playMenu(); screen = AppScreen.ABOUT },
                topScore = entries.firstOrNull()?.score,
                wellSize = settings.wellSize,
                wellHeight = settings.wellHeight,
                footnote = platform.menuFootnote,
            )
        }

        // Same per-screen collection as the menu, kept separately from it.
        AppScreen.HIGH_SCORES -> {
            var entries by remember { mutableStateOf(emptyList<HighScoreEntry>()) }
            LaunchedEffect(Unit) {
                highScoreRepository.entries.collect { entries = it }
            }
            HighScoreScreen(
                entries = entries,
                onBack = { sfx.playMenu(); screen = AppScreen.MENU },
            )
        }

        // Saves are launched on the app scope; the screen is given the collected settings, not a
        // local copy.
        AppScreen.SETTINGS -> SettingsScreen(
            settings = settings,
            onChange = { scope.launch { settingsRepository.save(it) } },
            onBack = { sfx.playMenu(); screen = AppScreen.MENU },
            onConfigureController = { sfx.playMenu(); screen = AppScreen.CONTROLLER },
        )

        // The router is passed as is; saves go through the bindings repository on the app scope,
        // like settings.
        AppScreen.CONTROLLER -> GamepadBindingsScreen(
            router = gamepadRouter,
            bindings = savedBindings,
            onSave = { scope.launch { bindingsRepository.save(it) } },
            onBack = { sfx.playMenu(); screen = AppScreen.SETTINGS },
        )

        AppScreen.ABOUT -> AboutScreen(
            versionName = platform.versionName,
            onBack = { sfx.playMenu(); screen = AppScreen.MENU },
        )

        // sessionId lets GameScreen rebuild its run state on each Play; onExit returns to the menu
        // without a sound.
        AppScreen.GAME -> GameScreen(
            platform = platform,
            sessionId = sessionId,
            settings = settings,
            gamepadBindings = savedBindings,
            router = gamepadRouter,
            highScores = highScoreRepository,
            sfx = sfx,
            onExit = { screen = AppScreen.MENU },
        )
    }
}

/**
 * Runs one game session. Input from every source becomes a closure queued on the surface, and the
 * engine is read back by polling, so the HUD can trail the engine by up to one polling interval.
 * Back presses and the pause dialog form a chain: playing, then paused, then asked whether to end
 * the run.
 */
@Composable
private fun GameScreen(
    platform: BlokHeadPlatform,
    sessionId: Int,
    settings: Settings,
    gamepadBindings: GamepadBindings,
    router: GamepadInputRouter,
    highScores: HighScoreRepository,
    sfx: Sfx,
    onExit: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Built once per sessionId from the settings at that moment, so later settings changes do not
    // affect a running engine. Width and depth both come from wellSize, which makes the well's
    // footprint square.
    val engine = remember(sessionId) {
        GameEngine(
            forms = FormCatalog.formsFor(settings.blockSet),
            startingDifficulty = settings.startingDifficulty,
            wellWidth = settings.wellSize,
            wellDepth = settings.wellSize,
            wellHeight = settings.wellHeight,
        )
    }
    // The surface is keyed on the same session and engine; the closures passed to enqueue act on
    // the game through it.
    val surface = platform.rememberGameSurface(sessionId, engine)
    // Placeholder until the first poll: zero score, level and cubes, not over and not paused.
    var hud by remember(sessionId) { mutableStateOf(HudSnapshot(0, 0, 0, false, false)) }
    // Three states: null while there is no verdict, true for a high score waiting for a name,
    // false for a plain game over.
    var gameOverRecorded by remember(sessionId) { mutableStateOf<Boolean?>(null) }
    // True while the end-run dialog is open; it also blocks every gamepad gameplay action.
    var showPauseConfirm by remember(sessionId) { mutableStateOf(false) }

    // Polls the engine and turns changes into sounds and a fresh HUD snapshot.
    LaunchedEffect(engine) {
        // The last values start from the engine's current state, so no sound fires on the first
        // pass.
        var lastCubes = engine.cubesDropped
        var lastLevels = engine.levelsDescended
        var lastOver = engine.isGameOver
        while (true) {
            val cubes = engine.cubesDropped
            val levels = engine.levelsDescended
            val over = engine.isGameOver
            // A sound fires on any change seen between two polls, so two cubes locking within one
            // 100 ms tick give only one lock sound. The game-over sound plays only on the change
            // from false to true.
            if (cubes != lastCubes) sfx.playLock()
            if (levels != lastLevels) sfx.playClear()
            if (over && !lastOver) sfx.playGameOver()
            hud = HudSnapshot(engine.score, engine.level, cubes, over, engine.isPaused)
            delay(100)
            // Updated after the delay with values read before it, so the next pass compares
            // against what this pass saw.
            lastCubes = cubes
            lastLevels = levels
            lastOver = over
        }
    }

    // Keyed on isGameOver, so it runs on each transition. The null check asks the repository at
    // most once per game over, and Replay resets the verdict to null so the next game over asks
    // again.
    LaunchedEffect(hud.isGameOver) {
        if (hud.isGameOver && gameOverRecorded == null) {
            gameOverRecorded = highScores.isHighScore(hud.score)
        }
    }

    // Back escalation: after a game over it exits at once, a paused game opens the end-run dialog,
    // and a running game is paused.
    fun pauseAndAsk() {
        if (hud.isGameOver) onExit()
        else if (hud.isPaused) showPauseConfirm = true
        else surface.enqueue { it.setPaused(true) }
    }

    // Flips pause inside the queued closure by reading isPaused there, so it uses the engine's own
    // value rather than the HUD copy. It does nothing after a game over.
    fun togglePause() {
        if (!hud.isGameOver) surface.enqueue { it.setPaused(!it.isPaused) }
    }

    // With the dialog open, back only closes the dialog and leaves the game paused.
    fun handleSystemBack() {
        if (showPauseConfirm) showPauseConfirm = false else pauseAndAsk()
    }
    // Always enabled during the game, so system back never leaves the screen directly.
    platform.BackHandler(true, ::handleSystemBack)

    // Binds the router for this session. All three handlers are cleared on dispose, so no callback
    // keeps calling this run's surface after the game screen goes away.
    DisposableEffect(sessionId) {
        // Returns true only when an action was carried out. Every action is dropped while the
        // dialog shows or the game is over; while paused only Pause gets through, so Pause can
        // resume the game.
        val handleGameplay: (GamepadAction?) -> Boolean = { action ->
            val act = if (showPauseConfirm || hud.isGameOver || action == null ||
                (hud.isPaused && action != GamepadAction.Pause)
            ) null else action

            when (act) {
                null -> { }
                GamepadAction.MoveLeft -> { sfx.playMove(); surface.enqueue { it.moveLeft() } }
                GamepadAction.MoveRight -> { sfx.playMove(); surface.enqueue { it.moveRight() } }
                GamepadAction.MoveForward -> { sfx.playMove(); surface.enqueue { it.moveForward() } }
                GamepadAction.MoveBackward -> { sfx.playMove(); surface.enqueue { it.moveBackward() } }
                // Axis indexes 0, 1 and 2 pair with X, Y and Z here, and the sign sets the
                // rotation direction.
                GamepadAction.RotateXPositive -> { sfx.playRotate(); surface.enqueue { it.rotate(0, +1) } }
                GamepadAction.RotateXNegative -> { sfx.playRotate(); surface.enqueue { it.rotate(0, -1) } }
                GamepadAction.RotateYPositive -> { sfx.playRotate(); surface.enqueue { it.rotate(1, +1) } }
                GamepadAction.RotateYNegative -> { sfx.playRotate(); surface.enqueue { it.rotate(1, -1) } }
                GamepadAction.RotateZPositive -> { sfx.playRotate(); surface.enqueue { it.rotate(2, +1) } }
                GamepadAction.RotateZNegative -> { sfx.playRotate(); surface.enqueue { it.rotate(2, -1) } }
                // Hard drop and pause are queued without playing a sound.
                GamepadAction.HardDrop -> surface.enqueue { it.hardDrop() }
                GamepadAction.Pause -> surface.enqueue { it.setPaused(!it.isPaused) }
            }
            act != null
        }
        // Raw key codes are turned into actions using the bindings captured when this effect ran;
        // a null action reports the key as not handled.
        router.gameplayHandler = { keyCode ->
            handleGameplay(resolveGamepadAction(keyCode, gamepadBindings.keyCodes))
        }
        // Callers that already have an action skip key resolution.
        router.actionHandler = handleGameplay
        // Gamepad back uses the same path as system back.
        router.backHandler = { handleSystemBack() }
        onDispose {
            router.gameplayHandler = null
            router.actionHandler = null
            router.backHandler = null
        }
    }

    val onMoveCardinal = { axis: Int, sign: Int ->
        sfx.playMove()
        surface.enqueue {
            // axis == 0 selects the left/right axis and otherwise forward/backward. The sign picks
            // the direction.
            if (axis == 0) { if (sign < 0) it.moveLeft() else it.moveRight() }
            else { if (sign < 0) it.moveBackward() else it.moveForward() }
        }
        Unit
    }
    // A diagonal is two moves queued in one closure; for example, (-1, +1) moves left and then
    // forward.
    val onMoveDiagonal = { horizontalSign: Int, verticalSign: Int ->
        sfx.playMove()
        surface.enqueue {
            if (horizontalSign < 0) it.moveLeft() else it.moveRight()
            if (verticalSign < 0) it.moveBackward() else it.moveForward()
        }
        Unit
    }
    // Axis and direction pass straight through, using the same 0 to 2 axis numbering as the
    // gamepad mapping.
    val onRotate = { axis: Int, direction: Int ->
        sfx.playRotate()
        surface.enqueue { it.rotate(axis, direction) }
        Unit
    }
    val onHardDrop = { surface.enqueue { it.hardDrop() }; Unit }

    // Orientation comes from the platform, but a near-square box overrides it below.
    val landscape = platform.isLandscape()

    BoxWithConstraints(Modifier.fillMaxSize().background(wellBackgroundColor)) {
        val w = maxWidth
        val h = maxHeight

        // For a 400 by 460 dp box these are 400 and 460, a ratio of 1.15, so the layout is square.
        // The shortEdge > 0 test avoids dividing by zero before the box has a size.
        val shortEdge = minOf(w, h)
        val longEdge = maxOf(w, h)
        // Near-square screens get a centred square well with the controls overlaid.
        val isSquare = shortEdge > 0.dp && longEdge / shortEdge <= SQUARE_MAX_EDGE_RATIO

        // Height of the bottom navigation bar; cluster positions stay this far plus 8 dp above the
        // bottom.
        val safeBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

        if (isSquare) {
            // For example, scale 1 and portraitButtonInset 0.5 give 8 + 24 = 32 dp from each side.
            val buttonInset = 8.dp + EDGE_INSET_UNIT * settings.buttonScale * settings.portraitButtonInset
            val clusterSize = CLUSTER_SIZE * settings.buttonScale
            // Uses the portrait height setting with the vertical centre as the upper limit. With h
            // 460, a 156 dp cluster and an 8 dp bottom inset, the resting top is 296 and the
            // centre is 152, so a fraction of 0.5 gives 224.
            val clusterTop = clusterTopFor(
                containerHeight = h,
                clusterHeight = clusterSize,
                bottomInset = safeBottom + 8.dp,
                fraction = settings.portraitButtonHeight,
            )
            // Gap from the cluster's bottom edge to the container's bottom, 460 − 156 − 224 = 80
            // dp in that example. The slots are bottom-aligned and moved up by this amount, which
            // puts their top at clusterTop.
            val clusterBottom = h - clusterSize - clusterTop
            // The well fills a square of the short edge, so the cell size is shortEdge / wellSize,
            // e.g. 400 / 8 = 50 dp.
            val wellModifier = Modifier.align(Alignment.Center).size(shortEdge)
            surface.Content(
                if (settings.gestureControlsEnabled) wellModifier.gestureControls(
                    onMoveCardinal = onMoveCardinal,
                    onRotate = onRotate,
                    onHardDrop = onHardDrop,
                    cellSize = shortEdge / settings.wellSize,
                ) else wellModifier,
            )
            Box(Modifier.align(Alignment.TopCenter).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                GameHud(hud = hud, modifier = Modifier.fillMaxWidth())
                if (!hud.isGameOver) {
                    // A transparent box the size of the HUD toggles pause on tap; it is not
                    // composed after a game over.
                    Box(
                        Modifier.matchParentSize().pointerInput(engine) {
                            detectTapGestures { togglePause() }
                        },
                    )
                }
            }
            if (settings.onScreenButtonsEnabled) {
                // For example, a buttonOpacity of 0.8 draws the buttons at 0.56.
                val controlAlpha = settings.buttonOpacity * SQUARE_BUTTON_ALPHA
                val leftSlot = Modifier.align(Alignment.BottomStart).padding(horizontal = buttonInset)
                    .offset(y = -clusterBottom).alpha(controlAlpha)
                val rightSlot = Modifier.align(Alignment.BottomEnd).padding(horizontal = buttonInset)
                    .offset(y = -clusterBottom).alpha(controlAlpha)
                // Left-handed mode swaps which side gets the pad and which gets the rotate
                // cluster.
                val (dpadSlot, rotateSlot) = if (settings.leftHandedMode)
                    rightSlot to leftSlot
                else
                    leftSlot to rightSlot
                MoveDPad(
                    diagonalsEnabled = settings.diagonalButtonsEnabled,
                    onMoveCardinal = onMoveCardinal,
                    onMoveDiagonal = onMoveDiagonal,
                    onHardDrop = onHardDrop,
                    modifier = dpadSlot,
                    scale = settings.buttonScale,
                )
                RotateCluster(onRotate = onRotate, modifier = rotateSlot, scale = settings.buttonScale)
            }
        } else if (landscape) {
            // Same inset formula as the square layout, but using the landscape setting.
            val buttonInset = 8.dp + EDGE_INSET_UNIT * settings.buttonScale * settings.landscapeButtonInset
            val clusterSize = CLUSTER_SIZE * settings.buttonScale
            // Width kept free for the two side clusters: with scale 1 and a 32 dp inset, (156 + 32
            // + 8) × 2 = 392 dp. Nothing is reserved when the buttons are off.
            val reserved = if (settings.onScreenButtonsEnabled)
                (clusterSize + buttonInset + 8.dp) * 2f
            else
                0.dp
            // The well is as wide as the height within the unreserved width, and never negative. A
            // 900 by 400 dp box leaves 508 and gives 400; a 700 by 400 box gives 308.
            val wellWidth = minOf(h, w - reserved).coerceAtLeast(0.dp)
            // Offset from the vertically centred position of the side clusters.
            val clusterTop = clusterTopFor(
                containerHeight = h,
                clusterHeight = clusterSize,
                bottomInset = safeBottom + 8.dp,
                fraction = settings.landscapeButtonHeight,
                fullSpan = true,
            ) - (h - clusterSize) / 2f
            // The well takes the computed width and the full height, centred.
            val wellModifier = Modifier.align(Alignment.Center).width(wellWidth).fillMaxHeight()
            surface.Content(
                if (settings.gestureControlsEnabled) wellModifier.gestureControls(
                    onMoveCardinal = onMoveCardinal,
                    onRotate = onRotate,
                    onHardDrop = onHardDrop,
                    cellSize = wellWidth / settings.wellSize,
                ) else wellModifier.pointerInput(engine) {
                    // Without gestures, a tap on the well toggles pause; with gestures, the side
                    // gutters below take that role.
                    detectTapGestures { togglePause() }
                },
            )
            if (settings.gestureControlsEnabled) {
                // Each gutter runs from the screen edge to the well, (900 − 400) / 2 = 250 dp in
                // the example. The clusters are composed after the gutters, so they sit on top of
                // them.
                val gutter = ((w - wellWidth) / 2f).coerceAtLeast(0.dp)
                Box(
                    Modifier.align(Alignment.CenterStart).width(gutter).fillMaxHeight().pointerInput(engine) {
                        detectTapGestures { togglePause() }
                    },
                )
                Box(
                    Modifier.align(Alignment.CenterEnd).width(gutter).fillMaxHeight().pointerInput(engine) {
                        detectTapGestures { togglePause() }
                    },
                )
            }
            // The slots are centred vertically, so clusterTop moves them from the middle. With h
            // 400, a 156 dp cluster, no nav bar and a fraction of 0, the offset is 236 − 122 = 114
            // dp down; a fraction of 1 gives −122, flush with the top.
            val leftSlot = Modifier.align(Alignment.CenterStart).padding(horizontal = buttonInset).offset(y = clusterTop)
            val rightSlot = Modifier.align(Alignment.CenterEnd).padding(horizontal = buttonInset).offset(y = clusterTop)
            // Landscape draws its own split HUD below the status bar, with the score at top left
            // and the level and cube count at top right.
            Column(
                Modifier.align(Alignment.TopStart).statusBarsPadding().padding(horizontal = buttonInset, vertical = 8.dp),
            ) { HudStat("SCORE", hud.score.toString(), emphasized = true) }
            Column(
                Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(horizontal = buttonInset, vertical = 8.dp),
            ) {
                HudStat("LEVEL", hud.level.toString(), emphasized = true)
                HudStat(
                    "CUBES",
                    hud.cubesDropped.toString(),
                    modifier = Modifier.padding(top = 8.dp),
                    emphasized = true,
                )
            }
            if (settings.onScreenButtonsEnabled) {
                // Left-handed mode puts the rotate cluster on the left and the pad on the right.
                if (settings.leftHandedMode) {
                    RotateCluster(onRotate = onRotate, modifier = leftSlot, scale = settings.buttonScale)
                    MoveDPad(
                        diagonalsEnabled = settings.diagonalButtonsEnabled,
                        onMoveCardinal = onMoveCardinal,
                        onMoveDiagonal = onMoveDiagonal,
                        onHardDrop = onHardDrop,
                        modifier = rightSlot,
                        scale = settings.buttonScale,
                    )
                } else {
                    MoveDPad(
                        diagonalsEnabled = settings.diagonalButtonsEnabled,
                        onMoveCardinal = onMoveCardinal,
                        onMoveDiagonal = onMoveDiagonal,
                        onHardDrop = onHardDrop,
                        modifier = leftSlot,
                        scale = settings.buttonScale,
                    )
                    RotateCluster(onRotate = onRotate, modifier = rightSlot, scale = settings.buttonScale)
                }
            }
        } else {
            // Portrait gives the surface the whole box.
            val wellModifier = Modifier.fillMaxSize()
            // This equals (h − w) / 2, the band above and below a centred w by w square; w 400 and
            // h 800 give 200 dp.
            val splitY = h * (0.5f - w / h / 2f)
            // Converted to pixels because the touch filter compares press positions in pixels.
            val splitPx = with(LocalDensity.current) { splitY.toPx() }
            val splitBottomPx = with(LocalDensity.current) { (h - splitY).toPx() }
            // Well touches are enabled only above splitY or below h − splitY, which is 200 and 600
            // dp in the example. The cell size is w / wellSize, and taps toggle pause through
            // onTap.
            surface.Content(
                if (settings.gestureControlsEnabled) wellModifier.gestureControls(
                    onMoveCardinal = onMoveCardinal,
                    onRotate = onRotate,
                    onHardDrop = onHardDrop,
                    cellSize = w / settings.wellSize,
                    wellTouchEnabled = { press -> press.y < splitPx || press.y > splitBottomPx },
                    onTap = { togglePause() },
                ) else wellModifier,
            )
            GameHud(hud = hud, modifier = Modifier.fillMaxWidth())
            // Without gestures, a strip of height splitY at the top is the tap-to-pause area; it
            // is hidden after a game over.
            if (!hud.isGameOver && !settings.gestureControlsEnabled) {
                Spacer(
                    Modifier.fillMaxWidth().height(splitY).pointerInput(engine) {
                        detectTapGestures { togglePause() }
                    },
                )
            }
            if (settings.onScreenButtonsEnabled) {
                // Portrait puts the controls below a spacer of clusterTop height, with the same
                // centred upper limit as the square layout.
                val clusterTop = clusterTopFor(
                    containerHeight = h,
                    clusterHeight = CLUSTER_SIZE * settings.buttonScale,
                    bottomInset = safeBottom + 8.dp,
                    fraction = settings.portraitButtonHeight,
                )
                val buttonInset = 8.dp +
                    EDGE_INSET_UNIT * settings.buttonScale * settings.portraitButtonInset
                Column(Modifier.fillMaxSize()) {
                    Spacer(Modifier.height(clusterTop))
                    GameControls(
                        onMoveCardinal = onMoveCardinal,
                        onMoveDiagonal = onMoveDiagonal,
                        onRotate = onRotate,
                        onHardDrop = onHardDrop,
                        diagonalsEnabled = settings.diagonalButtonsEnabled,
                        leftHanded = settings.leftHandedMode,
                        opacity = settings.buttonOpacity,
                        scale = settings.buttonScale,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = buttonInset),
                    )
                }
            }
        }

        // The pause overlay fades in and out over 150 ms and never shows over a game over.
        AnimatedVisibility(
            visible = hud.isPaused && !hud.isGameOver,
            enter = fadeIn(animationSpec = tween(150)),
            exit = fadeOut(animationSpec = tween(150)),
        ) {
            // The overlay's callback opens the end-run dialog.
            PausedOverlay(onResume = { showPauseConfirm = true })
        }

        // Both dialog buttons are also gamepad-focusable with the same actions. Dismissing the
        // dialog or choosing Resume only closes it.
        if (showPauseConfirm) {
            // Plays the menu sound itself, because the onExit passed in from the app plays none.
            val confirmExit = {
                showPauseConfirm = false
                sfx.playMenu()
                onExit()
            }
            val resume = { showPauseConfirm = false }
            AlertDialog(
                onDismissRequest = resume,
                title = { Text("End the run and return to menu?") },
                text = { Text("Your progress in this run will be lost.") },
                confirmButton = {
                    TextButton(
                        onClick = confirmExit,
                        modifier = Modifier.gamepadFocusable(onClick = confirmExit),
                    ) { Text("OK") }
                },
                dismissButton = {
                    TextButton(
                        onClick = resume,
                        modifier = Modifier.gamepadFocusable(onClick = resume),
                    ) { Text("Resume") }
                },
                containerColor = MaterialTheme.colorScheme.surface,
                titleContentColor = MaterialTheme.colorScheme.onSurface,
                textContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Nothing is shown while gameOverRecorded is null, which lasts until the high-score check
        // returns.
        if (hud.isGameOver) {
            when (gameOverRecorded) {
                true -> NameEntryOverlay(
                    score = hud.score,
                    onSave = { name ->
                        scope.launch {
                            // Once the score is saved, the flag becomes false, which replaces name
                            // entry with the game-over overlay.
                            highScores.addScore(name, hud.score)
                            gameOverRecorded = false
                        }
                    },
                )
                // Replay resets the verdict and restarts the engine in place; sessionId does not
                // change, so the same engine and surface are reused.
                false -> GameOverOverlay(
                    score = hud.score,
                    onReplay = { gameOverRecorded = null; surface.enqueue { it.restart() } },
                    onExit = onExit,
                )
                null -> Unit
            }
        }
    }
}

// Top of the control cluster: interpolates between resting just above the bottom inset
// (fraction 0) and the centred or top position (fraction 1).
private fun clusterTopFor(
    containerHeight: Dp,
    clusterHeight: Dp,
    bottomInset: Dp,
    fraction: Float,
    fullSpan: Boolean = false,
): Dp {
    // With fullSpan, the cluster can reach the top of the box; otherwise it stops at the vertical
    // centre.
    val highest = if (fullSpan) 0.dp else (containerHeight - clusterHeight) / 2f
    // The resting position is clamped to be no higher than the highest point, so a cluster too
    // tall for the space below sits at that limit. For example, h 800, a 156 dp cluster and a 56
    // dp inset give a rest of 588 and a centre of 322, so a fraction of 0.5 gives 455, or 294 with
    // fullSpan.
    return lerp((containerHeight - bottomInset - clusterHeight).coerceAtLeast(highest), highest, fraction)
}

/**
 * Linear interpolation: a fraction of 0 gives start and 1 gives stop; values outside 0 to 1
 * extrapolate.
 */
private fun lerp(start: Dp, stop: Dp, fraction: Float): Dp = start + (stop - start) * fraction
