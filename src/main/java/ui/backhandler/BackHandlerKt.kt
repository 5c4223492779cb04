package ui.backhandler

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner

/**
 * Handles system back button [onBack] with the option to temporarily [enabled] or disable the handling.
 *
 * [onBack] won't be called for back pressing if [enabled] is `false`.
 */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    // Safely update the current ```onBack``` lambda when a new one is provided
    val currentOnBack = rememberUpdatedState(onBack)
    // Remember in Composition a back callback that calls the latest onBack lambda
    val backCallback = remember {
        // The initial enabled value only; later changes arrive through the SideEffect below.
        BackHandlerCallback(enabled, state = currentOnBack)
    }
    // On every successful composition, update the callback with the ```enabled``` value
    SideEffect {
        // SideEffect runs only after a composition is applied, so discarded compositions never
        // toggle the callback.
        backCallback.isEnabled = enabled
    }
    val backDispatcher = LocalBackDispatcherOwner.current?.onBackPressedDispatcher
        ?: error("No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner")
    val lifecycleOwner = LocalLifecycleOwner.current
    // Re-registers whenever the lifecycle owner or dispatcher changes, and removing on dispose
    // keeps only one registration.
    DisposableEffect(lifecycleOwner, backDispatcher) {
        backDispatcher.addCallback(lifecycleOwner, backCallback)
        onDispose {
            backCallback.remove()
        }
    }
}

/**
 * Back callback that invokes the lambda currently held by [state].
 */
internal class BackHandlerCallback(
    enabled: Boolean,
    private val state: State<() -> Unit>
) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
        // Reads the state at press time, so the newest onBack runs without recreating the
        // callback.
        state.value.invoke()
    }
}
