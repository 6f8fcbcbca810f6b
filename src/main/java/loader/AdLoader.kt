/*
 * Applies the clickable and focusable XML attributes to a card and, when the card is clickable,
 * lays the theme's selectable background over it as its foreground.
 */
package loader

import android.content.Context
import android.util.TypedValue
import androidx.cardview.widget.CardView
import attrs.TypedArrayWrapper
import com.cyralix.caltanor.R

/** Makes an ad card clickable as its XML asks, with the theme's touch feedback drawn over it. */
class AdLoader(private val card: CardView, private val context: Context) {
    fun applyAttributes(attrs: TypedArrayWrapper) {
        card.isClickable = attrs.getBoolean(R.styleable.Clickable_android_clickable, false)
        // focusable defaults to the clickable value just set, so clickable alone also makes the
        // card focusable.
        card.isFocusable = attrs.getBoolean(R.styleable.Clickable_android_focusable, card.isClickable)
        if (card.isClickable) {
            val value = TypedValue()
            // With resolveRefs true, value.resourceId names the drawable itself rather than
            // another attribute.
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
            card.foreground = context.getDrawable(value.resourceId)
        }
    }
}
