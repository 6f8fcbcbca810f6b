/*
 * A page's insets start at zero. Writing the public field sends no change notification by itself.
 */
package model

import androidx.databinding.BaseObservable

/** Observable state of a page: the window insets it keeps clear (property id 2). */
class PageState : BaseObservable() {
    @JvmField
    var insets = PageInsets(0, 0, 0, 0)
}
