/*
 * Drives the app's page classes inside a Robolectric activity and checks that each page binds its
 * views, sends its events and shows its dialogs and messages. Each page is made the activity's
 * whole content by show. Its suspend setters then run through await, which starts them in the
 * page's own scope and drains the main looper so they finish without any real threads. The groups
 * test also reads and writes UiPreferences, and the last test checks that two instances share what
 * is stored.
 */
package design

import android.os.Looper
import android.text.format.Formatter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.settings.UiPreferences
import com.cyralix.caltanor.R
import com.cyralix.power.core.model.FetchStatus
import com.cyralix.power.core.model.ProxyGroup
import com.cyralix.power.core.model.ProxyGroup.Proxy
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ui.ToastLength

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@OptIn(ExperimentalCoroutinesApi::class)
class PagesTest {
    /**
     * The theme is set on the built activity before setup, so it is already in force when onCreate
     * runs and the pages' views are inflated against it; setup then takes the activity to resumed.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }.setup().get()

    /**
     * Runs every task on the paused main looper that is due now, which is how posted work and
     * coroutines dispatched to the main thread get run in these tests.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Runs a page call to its end, the main thread's queue drained.
    private fun <T> BasePage<*>.await(block: suspend () -> T): T {
        // async is started on the page itself, so the page serves as the CoroutineScope and its
        // dispatcher decides where the block runs.
        val result = async { block() }
        idle()
        // getCompleted throws IllegalStateException if the block is still suspended after the
        // queue is drained, so a page call waiting on anything beyond the main queue fails here
        // instead of hanging.
        return result.getCompleted()
    }

    /**
     * Returns the same page so a test can create, attach and keep it in one expression.
     */
    private fun <P : BasePage<*>> P.show(): P = apply { activity.setContentView(rootView) }

    @Test
    fun loadingAndResultPagesBindTheirViews() {
        val loading = LoadingPage(activity).show()
        // With animate false the value is set at once, so progress reads 40 without any animation
        // being run.
        loading.binding.progressBar.setProgressCompat(40, false)
        assertEquals(40, loading.binding.progressBar.progress)

        val result = ResultPage(activity).show()
        result.await {
            result.setProxyName("Tokyo")
            result.setOpenResult(true)
        }
        assertEquals("Tokyo", result.binding.proxyText.text.toString())
        assertEquals(activity.getString(R.string.result_connected), result.binding.resultText.text.toString())
        // The result page is expected to copy the activity's title into the bar's title view.
        assertEquals(activity.title, activity.findViewById<TextView>(R.id.activity_bar_title).text)
        // The container's adView must be the very view held by its own binding, not a second
        // instance.
        assertEquals(result.binding.adContainer.binding.adView, result.binding.adContainer.adView)
    }

    @Test
    fun mainPageSendsToggleAndShowsWhatItIsSet() {
        val page = MainDesign(activity).show()
        // The click goes through the page's listener; tryReceive returns at once, so a null here
        // means nothing was sent during the click.
        page.binding.toggle.performClick()
        assertEquals(MainDesign.MainAction.ToggleStatus, page.eventChannel.tryReceive().getOrNull())

        page.await {
            page.setClashRunning(true)
            page.setProxyName("Tokyo")
            // The expected text comes from the platform Formatter with the same context, so the
            // check holds whatever units the locale uses.
            page.setTraffic(1536)
        }
        assertEquals(activity.getString(R.string.disconnect), page.binding.toggle.text.toString())
        assertEquals("Tokyo", page.binding.proxyText.text.toString())
        assertEquals(Formatter.formatFileSize(activity, 1536), page.binding.trafficText.text.toString())
    }

    @Test
    fun withProcessingShowsTheFetchStatusUntilTheTaskEnds() {
        val page = MainDesign(activity).show()
        // The gate keeps the block inside withProcessing suspended, so the dialog can be checked
        // while the work is still running.
        val gate = CompletableDeferred<Unit>()
        page.launch {
            page.withProcessing { report ->
                report(FetchStatus(FetchStatus.Action.Fetch, listOf("geoip"), 1, 3))
                gate.await()
            }
        }
        // Draining the queue runs the launched coroutine up to gate.await, by which point the
        // dialog must be on screen.
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Fetching provider geoip", dialog.findViewById<TextView>(R.id.text).text.toString())

        // Completing the gate lets the block return; the next drain runs withProcessing's
        // dismissal of the dialog.
        gate.complete(Unit)
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun showMessageShowsASnackbar() {
        val page = ResultPage(activity).show()
        page.await { page.showMessage(R.string.back, ToastLength.Short) }
        // The extra drain runs anything the snackbar posts to the main queue after showMessage
        // returns, before its text view is looked up.
        idle()
        val text = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.back), text.text.toString())
    }

    @Test
    fun groupsPageShowsATabPerGroupAndSavesTheSelectedTitle() {
        val prefs = UiPreferences(activity)
        // Stored before the page is built, so the page must open on "B", the second tab at index
        // 1.
        prefs.setProxyLastGroup("B")
        val groups = listOf(
            ProxyGroup(Proxy.Type.Selector, listOf(Proxy("a1", Proxy.Type.Shadowsocks, 80)), "a1"),
            ProxyGroup(Proxy.Type.Selector, listOf(Proxy("b1", Proxy.Type.Vmess, 120)), "b1"),
        )
        // Titles and groups are paired by position: "A" with the group holding a1, "B" with the
        // one holding b1.
        val page = GroupsPage(activity, prefs, listOf("A", "B"), groups).show()
        idle()
        val tabs = page.binding.tabs
        assertEquals(listOf("A", "B"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(1, page.binding.pager.currentItem)

        page.binding.pager.setCurrentItem(0, false)
        // A fresh UiPreferences reads the title, so the page must write it to storage when the
        // page changes, not only keep it in memory.
        assertEquals("A", UiPreferences(activity).getProxyLastGroup())

        page.binding.pager.setCurrentItem(1, false)
        // Draining the queue lets the pager lay out page 1, so its proxy row exists before it is
        // searched for.
        idle()
        val pick = ArrayList<android.view.View>()
        page.rootView.findViewsWithText(pick, "b1", android.view.View.FIND_VIEWS_WITH_TEXT)
        // single fails if the text matches no view or more than one; the event carries 1, the
        // index of group "B".
        pick.single().performClick()
        assertEquals(GroupsPage.GroupsEvent.SelectProxy(1, "b1"), page.eventChannel.tryReceive().getOrNull())
    }

    @Test
    fun settingsWrittenThroughOneInstanceAreReadByAnother() {
        UiPreferences(activity).apply {
            setProfileVersion(5)
            setIntShow(2)
            setProxyLastName("Tokyo")
        }
        val read = UiPreferences(activity)
        // The version is set from an Int literal but read back as a Long.
        assertEquals(5L, read.getProfileVersion())
        assertEquals(2, read.getIntShow())
        assertEquals("Tokyo", read.getProxyLastName())
    }
}
