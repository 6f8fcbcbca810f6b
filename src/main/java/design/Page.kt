/*
 * Every page gives its caller the one view it shows.
 */
package design

import android.view.View

/** A page: the view it shows. */
interface Page {
    val rootView: View
}
