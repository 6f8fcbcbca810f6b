/*
 * Exercises profile storage through the bound profile manager: URL profiles fetched from a local
 * HTTP server, File profiles filled through the documents provider, activation and deletion,
 * rejected requests, and the background worker that fetches again. The server answers its one path
 * with whatever served holds at that moment, so a test changes served between fetches to see which
 * content was imported. Calls run on the main looper through await, which wraps withProfile.
 * Results are read back from getProfile and from config.yaml under importedDir.
 */
package com.cyralix.power.service

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import app.constants.DocumentsProviderInfo
import app.profile.remote.ProfileManager
import app.remote.FilesClient
import app.remote.list
import clash.withProfile
import com.cyralix.caltanor.R
import com.cyralix.power.core.model.FetchStatus
import com.cyralix.power.service.model.Profile
import com.sun.net.httpserver.HttpServer
import core.App
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [ShadowDocumentsProvider::class])
class ProfilesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Written on the test thread and read on the server's handler thread, hence Volatile.
     */
    @Volatile
    private var served = ""
    /**
     * Port 0 picks a free port, which url reads back. The server is stopped after each test.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/profile.yaml") { exchange ->
            val body = served.toByteArray()
            // The length comes from the encoded bytes, which can differ from served.length when
            // the text is not ASCII.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/profile.yaml"

    private fun config(proxy: String) =
        "proxies:\n  - {name: $proxy, type: socks5, server: 127.0.0.1, port: 1080}\n" +
            "proxy-groups:\n  - {name: Proxy, type: select, proxies: [$proxy]}\n"

    @Before
    fun bindRemoteService() {
        App.baseContext = app
        val intent = Intent(app, RemoteService::class.java).setAction(RemoteService.ACTION_PROFILE_MANAGER)
        val binder = Robolectric.setupService(RemoteService::class.java).onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, RemoteService::class.java), binder)
    }

    @After
    fun stopServer() = server.stop(0)

    /** Runs the main looper (where the app's coroutines and the binding run) until [done]. */
    private fun pump(done: () -> Boolean) {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!done()) {
            check(System.nanoTime() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(1)
        }
    }

    private fun <T> await(block: suspend ProfileManager.() -> T): T {
        // withProfile supplies the ProfileManager receiver, so blocks call createProfile and the
        // rest directly.
        val result = MainScope().async { withProfile(block) }
        pump { result.isCompleted }
        return runBlocking { result.await() }
    }

    private fun importedConfig(id: UUID) = app.importedDir.resolve("$id/config.yaml").readText()

    @Test
    fun urlProfileIsFetchedAndImported() {
        served = config("Tokyo")
        val statuses = mutableListOf<FetchStatus>()
        val profile = await {
            // Created with an empty source. scheduleProfile sets the url, and registerCallback
            // fetches and imports, reporting progress to the lambda.
            val id = createProfile(Profile.Type.Url, "Remote", "")
            scheduleProfile(id, "Remote", url, 0)
            registerCallback(id) { statuses += it }
            getProfile(id)!!
        }
        assertTrue(profile.imported && !profile.pending)
        assertEquals(url, profile.source)
        assertEquals(served, importedConfig(profile.uuid))
        // The first report is a Fetch of the url with 0 of 2 steps done. The last report has
        // completed equal to total.
        assertEquals(FetchStatus(FetchStatus.Action.Fetch, listOf(url), 0, 2), statuses.first())
        assertEquals(statuses.last().total, statuses.last().completed)
    }

    /** Fills a new File profile from the bundled resource as the loading screen does, and commits it. */
    private fun importBundled(name: String): UUID {
        val id = await { createProfile(Profile.Type.File, name, "") }
        val writer = FilesClient(app)
        // FilesClient lists the new profile's files as documents, and the config.yaml entry gives
        // the document id to write through.
        val entry = writer.list(id.toString()).first { it.name == "config.yaml" }
        val target = DocumentsContract.buildDocumentUri(DocumentsProviderInfo.AUTHORITY, entry.id)
        val bundled = Uri.parse("android.resource://${app.packageName}/2131755008")
        // The write goes through the content resolver and the documents provider, which is why the
        // class registers ShadowDocumentsProvider.
        app.contentResolver.openOutputStream(target)!!.use { output ->
            app.contentResolver.openInputStream(bundled)!!.use { it.copyTo(output) }
        }
        // Scheduling with an empty source and then registering a callback commits the written copy
        // to imported storage.
        await { scheduleProfile(id, name, "", 0); registerCallback(id) { } }
        return id
    }

    @Test
    fun bundledProfilesAreImportedListedActivatedAndDeleted() {
        val home = importBundled("Home")
        val work = importBundled("Work")
        assertEquals(app.resources.openRawResource(R.raw.bundled_profile).reader().readText(), importedConfig(home))
        // Activating work after home must leave only work active.
        val (profiles, active) = await { activateProfile(home); activateProfile(work); getAllProfiles() to getActiveProfile() }
        assertEquals(listOf(home to false, work to true), profiles.map { it.uuid to it.active })
        assertTrue(profiles.all { it.imported && !it.pending && it.type == Profile.Type.File })
        assertEquals(work, active!!.uuid)
        // Deleting the active profile leaves no active profile and removes its imported directory.
        val (left, none) = await { deleteProfile(work); getAllProfiles() to getActiveProfile() }
        assertEquals(listOf(home), left.map { it.uuid })
        assertNull(none)
        assertFalse(app.importedDir.resolve(work.toString()).exists())
    }

    @Test
    fun badRequestsAndDeadSourcesAreRefused() {
        // The port is freed as soon as it is found, so connecting to it is refused.
        val dead = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/profile.yaml"
        val statuses = mutableListOf<FetchStatus>()
        val (errors, profile) = await {
            val id = createProfile(Profile.Type.Url, "Remote", "")
            // Each bad request is caught and its exception kept in order: a blank name, an ftp
            // scheme, an empty source, and an interval of 14 minutes (840000 ms). The worker test
            // shows that 15 minutes is accepted.
            val errors = listOf(
                Triple(" ", url, 0L), Triple("Remote", "ftp://127.0.0.1/profile.yaml", 0L),
                Triple("Remote", "", 0L), Triple("Remote", url, TimeUnit.MINUTES.toMillis(14)),
            ).map { (name, source, interval) -> runCatching { scheduleProfile(id, name, source, interval) }.exceptionOrNull() }
            scheduleProfile(id, "Remote", dead, 0)
            // to binds looser than +, so the pair holds the five exceptions and the profile. The
            // fetch from dead fails, and registerCallback's exception becomes the fifth entry.
            errors + runCatching { registerCallback(id) { statuses += it } }.exceptionOrNull() to getProfile(id)!!
        }
        assertTrue(errors.take(4).all { it is IllegalArgumentException })
        assertEquals(
            listOf("Empty name", "Unsupported url ftp://127.0.0.1/profile.yaml", "Invalid url", "Invalid interval"),
            errors.take(4).map { it!!.message },
        )
        assertTrue(errors[4]!!.message!!.contains("ConnectException"))
        // Only the starting report arrives, and the failure leaves the profile pending and not
        // imported.
        assertEquals(listOf(FetchStatus(FetchStatus.Action.Fetch, listOf(dead), 0, 2)), statuses)
        assertTrue(profile.pending && !profile.imported)
    }

    @Test
    fun workerFetchesDueProfilesAgainAndReports() {
        // Setting up the remote service has already asked for ProfileWorker to start.
        assertEquals(ProfileWorker::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        served = config("Tokyo")
        val id = await {
            val id = createProfile(Profile.Type.Url, "Remote", "")
            scheduleProfile(id, "Remote", url, TimeUnit.MINUTES.toMillis(15))
            registerCallback(id, null)
            val profile = getProfile(id)!!
            // Rewrites the record with the same name, type, source and interval, but false as the
            // fifth argument and 0 as the seventh. The worker then fetches again, as the check on
            // the imported text requires.
            saveProfile(Profile(id, profile.name, profile.type, profile.source, false, profile.interval, 0, true, false))
            id
        }
        // Changed after the first import, so only a new fetch can bring Osaka into the imported
        // copy.
        served = config("Osaka")
        val worker = Robolectric.buildService(ProfileWorker::class.java).create()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // One notification marks the end of the worker's run, and its title must be the profile
        // name.
        pump { notifications.size() == 1 }
        assertEquals(served, importedConfig(id))
        assertEquals("Remote", notifications.allNotifications[0].extras.getString(Notification.EXTRA_TITLE))
        worker.destroy()
    }
}
