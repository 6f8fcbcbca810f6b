/*
 * Resolves a theme attribute to a colour int for the given context.
 */
package color

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

object ContextCompatHelper {
    /** The colour the context's theme gives the attribute [attr], whether a value or a resource. */
    @JvmStatic
    fun resolveColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        check(context.theme.resolveAttribute(attr, value, true)) { "Theme has no attribute $attr" }
        // A non-zero resourceId means the attribute points at a colour resource, looked up for
        // this context; otherwise data holds the colour value itself.
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
