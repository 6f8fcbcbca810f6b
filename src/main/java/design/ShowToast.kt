package design

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.ToastLength

/** Shows [text] in a snackbar on the main thread, set up by [callback] before it appears. */
suspend fun BasePage<*>.showMessage(text: CharSequence, duration: ToastLength, callback: Snackbar.() -> Unit) =
    withContext(Dispatchers.Main, ShowToast(this, text, duration, callback))

/** Shows the string [resId] in a snackbar on the main thread. */
suspend fun BasePage<*>.showMessage(@StringRes resId: Int, duration: ToastLength) =
    showMessage(context.getText(resId), duration, NoOpSnackbarCallback.INSTANCE)

private class ShowToast(
    private val design: BasePage<*>,
    private val text: CharSequence,
    private val duration: ToastLength,
    private val callback: Snackbar.() -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This is an exhaustive match, so adding a ToastLength value without mapping it here will
        // not compile.
        val duration = when (duration) {
            ToastLength.Long -> Snackbar.LENGTH_LONG
            ToastLength.Short -> Snackbar.LENGTH_SHORT
            ToastLength.Indefinite -> Snackbar.LENGTH_INDEFINITE
        }
        val snackbar = run {
            var view: View? = design.rootView
            var parent: ViewGroup? = null
            // Walks up from rootView: a CoordinatorLayout wins at once, the decor content frame
            // stops the search, and otherwise the highest FrameLayout passed is kept.
            do {
                if (view is CoordinatorLayout) {
// We've found a CoordinatorLayout, use it
                    parent = view
                    break
                } else if (view is FrameLayout) {
                    if (view.getId() == android.R.id.content) {
// If we've hit the decor content view, then we didn't find a CoL in the
// hierarchy, so use it.
                        parent = view
                        break
                    } else {
// It's not the decor view, but we'll use it as our fallback
                        parent = view
                    }
                }
// Else, we will loop and crawl up the view hierarchy and try to find a parent
                view = view?.parent as? View
            } while (view != null)

            // Throws when rootView is null or no CoordinatorLayout or FrameLayout lies on the path
            // to the top.
            parent ?: throw IllegalArgumentException(
                "No suitable parent found from the given view. Please provide a valid " +
                        "view."
            )
            Snackbar.make(parent, text, duration)
        }.apply(callback)
        // The callback has already run on the snackbar, so its settings apply before it appears.
        snackbar.show()
    }
}
