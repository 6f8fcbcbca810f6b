/*
 * Turns each dispatch of system window insets into a PageInsets, in pixels. Left and right are
 * swapped only when relative is set and the view lays out right to left.
 */
package insets

import android.view.View
import android.view.WindowInsets
import model.PageInsets

/**
 * Hands each new set of system window insets to [onInsets]; with [relative], left and right are
 * read as start and end from the view's layout direction. The view still applies them itself.
 */
class InsetsListener(
    private val onInsets: (PageInsets) -> Unit,
    private val relative: Boolean,
) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val rtl = relative && v.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val left = insets.systemWindowInsetLeft
        val right = insets.systemWindowInsetRight
        // With relative set in a right-to-left view, left 0 and right 48 give start 48 and end 0.
        // Otherwise start is left and end is right.
        onInsets(PageInsets(if (rtl) right else left, insets.systemWindowInsetTop, if (rtl) left else right, insets.systemWindowInsetBottom))
        // Returning the view's own handling keeps its default behaviour, so the listener only
        // observes the insets.
        return v.onApplyWindowInsets(insets)
    }
}
