/*
 * Loading screen that asks for an interstitial, starts a profile fetch, and then loops over
 * activity events, page events and a one-second ticker. The ticker fills the progress bar and
 * decides when to leave: at the timeout, or earlier once the interstitial has loaded or failed and
 * more than four seconds have passed. A loaded ad is announced by sending LoadFinished into the
 * page's own channel, which the loop then handles by showing the ad. The ad listener opens
 * PowerMainActivity when the ad is closed or fails.
 */
package com.cyralix.caltanor

import ads.AdLoader
import ads.AdsManager
import adtypes.AdShowMode
import adtypes.AdType
import app.fetch.FetchProfileCoroutine
import app.remote.FilesClient
import app.remote.list
import common.intent
import common.isRunning
import design.LoadingPage.LoadingEvent
import design.LoadingPage
import app.model.ImportResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import caltanor.util.runInScope
import util.ticker
import java.util.Stack
import java.util.concurrent.TimeUnit

class PowerStartActivity : BaseActivity<LoadingPage>() {
    /**
     * Seconds before the ticker forces navigation, also the divisor for progress, so it must stay
     * above zero.
     */
    private var timeoutSeconds: Int = 16
    /**
     * Set once LoadFinished has been queued for a loaded interstitial. While it is true, the
     * ticker neither queues it again nor navigates at timeout.
     */
    private var adReady: Boolean = false

    override suspend fun main() {
        val page = LoadingPage(this)
        loadPage(page)
        // Requested before the loop so that the ticker can see states[INTERSTITIAL] reach Loaded
        // or Failed.
        AdsManager.instance.loadAdOfType(AdType.INTERSTITIAL)
        // Each tick value is subtracted from startTime below, so it is treated as a wall-clock
        // time in milliseconds.
        val ticker = ticker(TimeUnit.SECONDS.toMillis(1))
        val startTime = System.currentTimeMillis()
        runInScope(FetchProfileCoroutine(this, page))
        while (isRunning(this)) {
            select<Unit> {
                activityEvents.onReceive { event ->
                    when (event) {
                        // Each of these events launches another FetchProfileCoroutine through
                        // runProgressFlow, so several fetches may overlap.
                        InternalActivityEvent.Create, InternalActivityEvent.CreateProfile, InternalActivityEvent.StartService, InternalActivityEvent.ServiceAlert, InternalActivityEvent.BindService
                            -> {
                            runProgressFlow(page)
                        }

                        // Clearing adReady lets a later tick queue LoadFinished again and lets the
                        // timeout navigate once more.
                        InternalActivityEvent.ServiceStop -> {
                            runProgressFlow(page)
                            adReady = false
                        }

                        else -> {
                        }
                    }
                }
                page.eventChannel.onReceive { pageEvent ->
                    when (pageEvent) {
                        // Reached through the tick path's trySend. With interstitials disabled, it
                        // goes straight to the main screen.
                        LoadingEvent.LoadFinished -> {
                            if (!isAdDisabled(AdType.INTERSTITIAL)) {
                                AdsManager.instance.showAd(
                                    this@PowerStartActivity,
                                    null,
                                    AdShowMode.LoadingInt,
                                    object : AdLoader.AdStateListener {
                                        // An ad that fails to show moves on as a closed one does.
                                        override fun onError() {
                                            startActivity(PowerMainActivity::class.intent)
                                            finish()
                                        }
                                        override fun onReward() {}
                                        override fun onShow() {
                                            // Counts shown interstitials in uiStore by
                                            // read-then-write.
                                            uiStore.setIntShow(uiStore.getIntShow() + 1)
                                        }

                                        override fun onClose() {
                                            startActivity(PowerMainActivity::class.intent)
                                            finish()
                                        }

                                        override fun onLoad() {}
                                        override fun onClick() {
                                            // Counts interstitial clicks the same way.
                                            uiStore.setIntClick(uiStore.getIntClick() + 1)
                                        }
                                    })
                            } else {
                                startActivity(PowerMainActivity::class.intent)
                                finish()
                            }
                        }

                        else -> {
                        }
                    }
                }
                ticker.onReceive { clockTick ->
                    val flooredSeconds = (clockTick - startTime) / 1000
                    // With the 16-second timeout and 6 seconds elapsed, 100*6/16 = 37; minOf caps
                    // the value at 100 once the timeout has passed.
                    val progress = minOf(100 * flooredSeconds / timeoutSeconds, 100L)
                    page.binding.progressBar.setProgressCompat(progress.toInt(), true)
                    if (flooredSeconds >= timeoutSeconds) {
                        // If an ad is already queued, leaving is left to the ad listener.
                        if (!adReady) {
                            startActivity(PowerMainActivity::class.intent)
                            finish()
                        }
                    } else {
                        // Once the interstitial has settled (after a short minimum wait), either show it or move on
                        val adState = AdsManager.instance.states[AdType.INTERSTITIAL]
                        if (adState == AdsManager.AdState.Loaded || adState == AdsManager.AdState.Failed) {
                            if (!adReady) {
                                // Ticks at four seconds or less do nothing even when the ad has
                                // settled, so the screen stays for at least five whole seconds.
                                if (flooredSeconds > 4) {
                                    page.binding.progressBar.setProgressCompat(100, true)
                                    // A Failed state lands in the else branch and navigates
                                    // immediately.
                                    if (AdsManager.instance.isLoaded(AdType.INTERSTITIAL)) {
                                        // The loop receives this on a later select pass and shows
                                        // the ad there.
                                        page.eventChannel.trySend(LoadingEvent.LoadFinished)
                                        adReady = true
                                    } else {
                                        startActivity(PowerMainActivity::class.intent)
                                        finish()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only launches another profile fetch in scope; it does not wait for any result.
     */
    private suspend fun runProgressFlow(page: LoadingPage) {
        runInScope(FetchProfileCoroutine(this, page))
    }

    /**
     * Lists a remote directory on the IO dispatcher. With a non-empty stack, it lists the top
     * entry and always returns null. With an empty stack, it lists defaultRemoteFile and returns
     * the first entry whose name ends in config.yaml, or null.
     */
    suspend fun findProfileDocument(
        activity: PowerStartActivity,
        writer: FilesClient,
        stack: Stack<String>,
        defaultRemoteFile: String
    ): ImportResult? {
        // The top of the stack is read but not popped.
        val remotePath = stack.lastOrNull() ?: defaultRemoteFile
        return if (stack.isNotEmpty()) {
            withContext(Dispatchers.IO) {
                writer.list(remotePath)
            }
            null
        } else {
            withContext(Dispatchers.IO) {
                writer.list(remotePath)
            }.firstOrNull { it.name.endsWith("config.yaml") }
        }
    }
}
