/*
 * Drives the launched app through thirty loop turns, each ending with host.run(1000) and labelled
 * as a second. It prints the visible texts of the current activity whenever a different instance
 * is in front, and those of each newly shown dialog once.
 */
package start

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyralix.caltanor.PowerStartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import com.cyralix.power.service.ShadowDocumentsProvider

/**
 * The app started in its host as Android opens it: MainApplication, then PowerStartActivity from
 * the launcher intent, then the screens that follow, each printed with its visible texts.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDocumentsProvider::class], instrumentedPackages = ["com.cyralix.caltanor", "util", "ads"])
class StartApp {
    /**
     * Gathers texts depth-first in child order, dropping any hidden subtree and any blank text.
     * Button is a TextView, so a placeholder ad gives [Placeholder interstitial ad, Close].
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val host = Host()
        host.open(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.cyralix.caltanor", PowerStartActivity::class.java.name))
        var shown: Any? = null
        var lastAd: Any? = null
        repeat(30) { second ->
            val activity = host.activity!!
            if (activity !== shown) println("[${second}s] ${activity.javaClass.simpleName}: ${texts(activity.window.decorView)}")
            shown = activity
            // The user looks at an ad for two seconds, then closes it.
            val ad = ShadowDialog.getLatestDialog()
            // A dialog first seen at turn N is printed and remembered. If it still shows at turn
            // N+1 it is dismissed, which runs its dismiss listener.
            if (ad != null && ad.isShowing && ad !== lastAd) {
                println("[${second}s] ad: ${texts(ad.window!!.decorView)}")
                lastAd = ad
            } else if (ad != null && ad.isShowing) {
                ad.dismiss()
            }
            host.run(1000)
        }
        host.close()
    }
}
