/*
 * Passes boolean attribute reads through to the wrapped TypedArray, with defaultValue for an unset
 * attribute.
 */
package attrs

import android.content.res.TypedArray

/** Read access to the attributes of a view's XML, by styleable index. */
class TypedArrayWrapper(private val array: TypedArray) {
    fun getBoolean(index: Int, defaultValue: Boolean) = array.getBoolean(index, defaultValue)
}
