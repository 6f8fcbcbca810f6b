/*
 * Tests small pieces one at a time: Material dialog and radio button theming, the suggestions
 * filter, the EventLoop queue, event JSON encoding, network state tracking, the dynamite loader
 * binder proxy and a channel send helper. Each test builds its piece directly, with a themed
 * activity where views need the app theme. It then checks one behaviour through the Android API or
 * Robolectric's shadows.
 */
package pieces

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Rect
import android.graphics.drawable.InsetDrawable
import android.net.ConnectivityManager
import android.os.Binder
import android.os.Parcel
import android.view.View
import app.channels.trySendBlockingContinuation
import app.encoding.EncoderConfig
import app.eventloop.EventLoop
import app.network.NetworkStateTracker
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.cyralix.caltanor.R
import com.google.android.material.color.MaterialColors
import com.google.android.material.shape.MaterialShapeDrawable
import dynamite.DynamiteLoaderProxy
import event.Event
import event.EventPayload
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import material.MaterialAlertDialogBuilder
import material.widget.MaterialRadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import remote.ObjectWrapper
import suggestions.SuggestionsFilter
import kotlin.coroutines.CoroutineContext

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LibraryPiecesTest {
    /**
     * The theme is set before setup, so views created later resolve the app's attributes.
     */
    private fun themedActivity(): Activity {
        val controller = Robolectric.buildActivity(Activity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    @Test
    fun dialogShowsWithInsetShapeBackgroundInSurfaceColour() {
        val dialog = MaterialAlertDialogBuilder(themedActivity()).setTitle("Title").show()
        val background = dialog.window!!.decorView.background as InsetDrawable
        val shape = background.drawable as MaterialShapeDrawable
        // An InsetDrawable reports its insets as padding, so the left padding is the dialog's
        // start inset in a left-to-right layout.
        val insets = Rect().also { background.getPadding(it) }
        val inset = dialog.context.resources.getDimensionPixelSize(
            com.google.android.material.R.dimen.mtrl_alert_dialog_background_inset_start)
        assertTrue(dialog.isShowing)
        assertEquals(inset, insets.left)
        assertEquals(MaterialColors.getColor(dialog.context, R.attr.colorSurface, ""), shape.fillColor!!.defaultColor)
    }

    @Test
    fun radioButtonTakesThemeTint() {
        val activity = themedActivity()
        val button = MaterialRadioButton(activity, null)
        activity.setContentView(button)
        // The enabled and checked state picks the tint of a checked button; the fallback 0 is
        // returned only when no entry matches.
        val checked = intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)
        assertEquals(MaterialColors.getColor(button, R.attr.colorControlActivated),
            button.buttonTintList!!.getColorForState(checked, 0))
    }

    @Test
    fun filterHandsQueryCursorToOwnerAndKeepsItOnEmptyResult() {
        // The search view as shown on screen: the filter queries only while it is visible.
        val view = object : View(RuntimeEnvironment.getApplication()) {
            // Overriding getWindowVisibility makes a bare view count as shown without attaching it
            // to any window.
            override fun getWindowVisibility() = VISIBLE
        }
        val first = MatrixCursor(arrayOf("_id")).apply { addRow(arrayOf(1)) }
        var next: Cursor? = first
        var current: Cursor? = null
        val filter = SuggestionsFilter(object : SuggestionsFilter.SuggestionsOwner {
            override fun convertToString(cursor: Cursor?) = ""
            override fun getSearchView() = view
            override fun getSearchable() = null
            // Returns whatever next holds, so the test can change the query's answer between two
            // filterings.
            override fun getSearchManagerSuggestions(searchable: android.app.SearchableInfo?, query: String?) = next
            override fun getCursor() = current
            override fun changeCursor(cursor: Cursor?) { current = cursor }
        })
        filter.publishResults("a", filter.performFiltering("a"))
        // The first query's cursor reaches the owner through changeCursor.
        assertSame(first, current)
        next = null
        filter.publishResults("ab", filter.performFiltering("ab"))
        // When the query answers null, the owner must still hold the earlier cursor rather than be
        // handed null.
        assertSame(first, current)
    }

    @Test
    fun eventLoopRunsTasksInOrderGrowsAndShutsDownAtZero() {
        var shutDown = false
        // dispatch puts blocks on the loop's own queue, and shutdown only records that it was
        // called.
        val loop = object : EventLoop() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = enqueue(block)
            override fun shutdown() { shutDown = true }
        }
        val ran = mutableListOf<Int>()
        for (i in 0 until 10) loop.enqueue(Runnable { ran += i })
        // Each nextTime call runs one queued task, so tasks 0 to 4 run here and 5 to 9 stay
        // queued; the loop below expects 0 while tasks remain.
        repeat(5) { loop.nextTime() }
        // The head now stands past the start, so the queue wraps before it doubles.
        for (i in 10 until 30) loop.enqueue(Runnable { ran += i })
        while (loop.nextTime() == 0L) Unit
        // All thirty, in the order enqueued, show that neither the wrap nor the growth reordered
        // any task.
        assertEquals((0 until 30).toList(), ran)
        // changeCount(false) alone must not shut the loop down; the decrement after it must bring
        // the count to zero and call shutdown.
        loop.changeCount(false)
        assertFalse(shutDown)
        loop.decrement(false)
        assertTrue(shutDown)
    }

    @Test
    fun eventEncodesToJsonOfItsFields() {
        val event = Event("connect", EventPayload(mapOf("mode" to "vpn")))
        // The expected JSON nests the map under params inside payload, with name written before
        // payload.
        assertEquals("""{"name":"connect","payload":{"params":{"mode":"vpn"}}}""", EncoderConfig.config.encode(event))
    }

    @Test
    fun trackerReportsConnectedStateFromConnectivityManager() {
        val context = RuntimeEnvironment.getApplication()
        // Runnable::run as the executor runs every task on the calling thread, so the tracker's
        // state is updated before each call returns.
        val tracker = NetworkStateTracker(context, WorkManagerTaskExecutor(Runnable::run))
        // The tracker starts from the connectivity manager's active network, which Robolectric
        // reports as connected by default.
        assertTrue(tracker.state.isConnected)
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Clearing the shadow's network sends nothing, so the connectivity broadcast is handed to
        // the tracker directly to make it read the state again.
        tracker.onBroadcastReceive(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertFalse(tracker.state.isConnected)
    }

    @Test
    fun loaderProxyWritesArgumentsInOrder() {
        val contextBinder = Binder()
        val extraBinder = Binder()
        val returned = Binder()
        val read = mutableListOf<Any?>()
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // enforceInterface fails the call if the proxy wrote a different interface
                // descriptor.
                data.enforceInterface("com.google.android.gms.dynamite.IDynamiteLoader")
                // Reads the transaction code and then the arguments in the order the proxy is
                // expected to write them.
                read.addAll(listOf(code, data.readStrongBinder(), data.readString(), data.readInt(), data.readStrongBinder()))
                // The no-exception header goes first, since the proxy reads it before the returned
                // binder.
                reply!!.writeNoException()
                reply.writeStrongBinder(returned)
                return true
            }
        }
        val result = DynamiteLoaderProxy(remote)
            .loadModuleWithFallback(ObjectWrapper { contextBinder }, "module", 3, ObjectWrapper { extraBinder })
        assertEquals(listOf(8, contextBinder, "module", 3, extraBinder), read)
        // The result must wrap the very binder the remote wrote into the reply.
        assertSame(returned, result.asBinder())
    }

    @Test
    fun closedChannelSendComesBackClosed() {
        val channel = Channel<Int>(1).apply { close() }
        // Sending to a closed channel must come back as a closed result, not throw.
        assertTrue(runBlocking { channel.trySendBlockingContinuation(1) }.isClosed)
    }
}
