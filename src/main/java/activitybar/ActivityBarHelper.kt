/*
 * Fills the bar from the activity behind the given context, so one bar layout can serve any
 * screen.
 */
package activitybar

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.cyralix.caltanor.R
import com.cyralix.design.view.ActivityBarLayout

object ActivityBarHelper {
    /** Shows the activity's title in the bar; its close button goes back. */
    @JvmStatic
    fun setup(bar: ActivityBarLayout, context: Context) {
        // A context that is not an Activity, such as the application, leaves the bar unfilled.
        val activity = context as? Activity ?: return
        bar.findViewById<TextView>(R.id.activity_bar_title).text = activity.title
        bar.findViewById<View>(R.id.activity_bar_close).setOnClickListener { activity.onBackPressed() }
    }
}
