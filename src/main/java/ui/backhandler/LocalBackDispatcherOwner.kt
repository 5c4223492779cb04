package ui.backhandler

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.findViewTreeOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

/**
 * A [CompositionLocal] handling the *current* [OnBackPressedDispatcherOwner].
 */
internal object LocalBackDispatcherOwner {

    /**
     * Defaults to null so lookup falls through to the view tree and context chain.
     */
    private val localDispatcherOwner = compositionLocalOf(defaultFactory = NoBackDispatcherProvider)

    /**
     * Lookup order is the provided value, then the view tree owner, then the context wrappers.
     */
    val current: OnBackPressedDispatcherOwner?
        @Composable
        get() = localDispatcherOwner.current ?: LocalView.current.findViewTreeOnBackPressedDispatcherOwner()
    ?: run {
        // Walk down the context wrappers until one of them is an owner
        var context: Context = LocalContext.current
        // Ends at the first context that is not a ContextWrapper, giving null.
        while (context is ContextWrapper) {
            if (context is OnBackPressedDispatcherOwner) return@run context
            context = context.baseContext
        }
        null
    }

    /**
     * Default factory of the composition local: no owner is provided.
     */
    object NoBackDispatcherProvider : Function0<OnBackPressedDispatcherOwner?> {
        override fun invoke(): OnBackPressedDispatcherOwner? = null
    }
}
