/*
 * Runs the main screen of a VPN client, whose suspend main loop uses select to take one item at a
 * time from activity events, design requests and a one-second ticker. Each item can refresh the
 * tunnel display, start or stop the service, show native or interstitial ads, or apply remote
 * config values. The fields vpnActive and adParams carry state between iterations: vpnActive
 * records whether the VPN was up at the last toggle, and adParams holds parameters delivered by
 * the config loader's listener. refreshTunnel falls through to startClash when nothing is running,
 * and startClash asks for VPN permission before retrying the service start.
 */
package com.cyralix.caltanor

import adtypes.AdShowMode
import adtypes.AdType
import ads.AdLoader.AdStateListener
import ads.AdsManager
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import broadcast.sendBroadcastSelf
import clash.ConnAutoUtil
import clash.startClashService
import clash.updateAll
import clash.withClash
import clash.withProfile
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import config.ConfigManager
import intents.Intents
import design.MainDesign
import design.setClashRunning
import design.setHasProviders
import design.showMessage
import ui.ToastLength
import common.intent
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import util.ticker

class PowerMainActivity : BaseActivity<MainDesign>() {

    /**
     * Assigned in main before the loop starts, so the autoSelect call on event 6 depends on main
     * having run first.
     */
    private lateinit var connAutoUtil: ConnAutoUtil
    /**
     * Set from the running state when the user toggles (request 0) and cleared on event 4; event 5
     * opens the result screen only while it is true, and refreshTunnel skips auto-starting while
     * it is true.
     */
    private var vpnActive = false
    /**
     * Profile version read from remote config and compared with the stored version to decide
     * whether profiles are updated.
     */
    private var remoteProfileConf: Long = 0
    /**
     * Stays empty until the config loader's listener delivers parameters; while it is empty, every
     * event 6 starts a new remote config fetch.
     */
    private var adParams: Map<String, Any> = emptyMap()

    companion object {
        const val INITIAL_STATE = 0
    }

    override suspend fun main() {
        val mainDesign = MainDesign(this)
        loadPage(mainDesign)
        connAutoUtil = ConnAutoUtil(uiStore)
        // Emits the current time every second; the timestamps drive both traffic refresh and the
        // daily counter reset.
        val ticker = ticker(TimeUnit.SECONDS.toMillis(1))

        // A VPN already running at launch gets its native ad at once instead of waiting for event
        // 6.
        if (isVpnActive()) showNativeAd()

        while (isActive) {
            // Whichever channel is ready first is handled, so each loop iteration processes
            // exactly one event, request or tick until the coroutine is cancelled.
            select<Unit> {
                activityEvents.onReceive { event ->
                    when (event.ordinal) {
                        0, 1, 7, 8 -> refreshTunnel(mainDesign)
                        4 -> {
                            vpnActive = false
                        }
                        5 -> {
                            refreshTunnel(mainDesign)
                            if (vpnActive) {
                                startActivity(PowerResultActivity::class.intent)
                            }
                        }
                        6 -> {
                            refreshTunnel(mainDesign)
                            mainDesign.withProcessing {
                                connAutoUtil.autoSelect()
                                // Auto-selection and ad loading run inside withProcessing and are
                                // both finished before the config fetch and ad display below.
                                AdsManager.instance.loadAdAllSuspend()
                            }

                            // Remote config is only fetched while no parameters have been received yet
                            if (adParams.isEmpty()) {
                                val configLoader = ConfigManager.instance.remoteConfigLoader
                                packageManager.getPackageInfo(packageName, 0).versionName
                                val remoteConfig = FirebaseRemoteConfig.getInstance()
                                configLoader.remoteConfig = remoteConfig
                                configLoader.mActivity = this@PowerMainActivity
                                // Parameters are stored even when empty, but only a non-empty map
                                // notifies the design with RemoteConfigUpdate.
                                configLoader.mListener = { params -> adParams = params; if (params.isNotEmpty()) mainDesign.handleAction(MainDesign.MainAction.RemoteConfigUpdate) }
                                // With a minimum fetch interval of 3600 seconds, fetches within an
                                // hour of the last one reuse cached values instead of hitting the
                                // server.
                                remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
                                    minimumFetchIntervalInSeconds = 3600
                                })
                                configLoader.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                                // The completion listener is bound to this activity, so Firebase
                                // drops it when the activity stops.
                                configLoader.remoteConfig.fetchAndActivate()
                                    .addOnCompleteListener(configLoader.mActivity, configLoader::onFetchComplete)
                            }

                            showNativeAd()

                            if (!isAdDisabled(AdType.INTERSTITIAL) &&
                                AdsManager.instance.isLoaded(AdType.INTERSTITIAL)
                            ) {
                                AdsManager.instance.showAd(this@PowerMainActivity, null, AdShowMode.MainInt, object :
                                        AdStateListener {
                                        override fun onShow() {}

                                        override fun onLoad() {}

                                        // Opening the result screen on error as well as on close
                                        // means a failed interstitial never leaves the user on
                                        // this screen.
                                        override fun onError() {
                                            startActivity(PowerResultActivity::class.intent)
                                        }

                                        override fun onClick() {}

                                        override fun onReward() {}

                                        // The result screen opens only after the interstitial
                                        // closes or fails to show; without a loaded ad it opens at
                                        // once and ads are preloaded.
                                        override fun onClose() {
                                            startActivity(PowerResultActivity::class.intent)
                                        }
                                    })
                            } else {
                                startActivity(PowerResultActivity::class.intent)
                                // Without a shown interstitial the result screen opens immediately
                                // and every ad type is loaded for later use.
                                AdsManager.instance.loadAllAds()
                            }
                        }
                        else -> {}
                    }
                }

                mainDesign.eventChannel.onReceive { request ->
                    when (request.ordinal) {
                        0 -> {
                            // The state is captured before stopping, so a toggle from running to
                            // stopped leaves vpnActive true until event 4 clears it.
                            vpnActive = isVpnActive()
                            if (isVpnActive()) {
                                sendBroadcastSelf(Intent(Intents.ACTION_STOP))
                            } else {
                                startClash()
                            }
                        }
                        1 -> startActivity(PowerProxyActivity::class.intent)
                        2 -> {
                            // The rewarded interstitial is shown only when enabled and loaded;
                            // none of its callbacks act on the result.
                            if (!isAdDisabled(AdType.INTERSTITIAL_REWARD) &&
                                AdsManager.instance.isLoaded(AdType.INTERSTITIAL_REWARD)
                            ) {
                                AdsManager.instance.showAd(this@PowerMainActivity, null, AdShowMode.ConnectingIntReward, object :
                                        AdStateListener {
                                        override fun onShow() {}

                                        override fun onLoad() {}

                                        override fun onError() {}

                                        override fun onClick() {}

                                        override fun onReward() {}

                                        override fun onClose() {}
                                    })
                            }
                        }
                        3 -> {
                            remoteProfileConf = adParams["profileConf"] as Long
                            // Profiles are refreshed only when the remote version is newer: stored
                            // 3 and remote 5 launch updateAll and store 5, and the new version is
                            // stored right after launching, before the update finishes.
                            if (uiStore.getProfileVersion() < remoteProfileConf) {
                                launch {
                                    withProfile { updateAll() }
                                }
                                uiStore.setProfileVersion(remoteProfileConf)
                            }
                            uiStore.setNatCtr(adParams["ctr_nat"] as Int)
                            uiStore.setIntCtr(adParams["ctr_int"] as Int)
                            uiStore.setIntRewardCtr(adParams["ctr_int_reward"] as Int)
                            // A rewardEntry of 1 selects UnlockLine; any other value selects
                            // UnlockTime.
                            launch {
                                val rewardEntry = adParams["rewardEntry"] as Long
                                mainDesign.binding.setUnlockMode(
                                    if (rewardEntry == 1L) MainDesign.UnlockMode.UnlockLine
                                    else MainDesign.UnlockMode.UnlockTime
                                )
                            }
                        }
                        else -> {}
                    }
                }

                ticker.onReceive { now ->
                    if (isVpnActive()) {
                        // Traffic is only fetched from the service while the VPN is active, so the
                        // displayed value stays unchanged otherwise.
                        withClash { mainDesign.setTraffic(fetchTraffic()) }
                    }

                    // Ad counters are reset once a day
                    if (now - uiStore.getCtrResetTs() > TimeUnit.HOURS.toMillis(24)) {
                        uiStore.setNatShow(0)
                        uiStore.setNatClick(0)
                        uiStore.setIntShow(0)
                        uiStore.setIntClick(0)
                        uiStore.setIntRewardClick(0)
                        uiStore.setIntRewardShow(0)
                        uiStore.setCtrResetTs(now)
                    }
                }
            }
        }
    }

    /**
     * Pushes running state, tunnel mode, proxy name, provider presence and active profile name to
     * the design, then starts the service if neither the recorded flag nor the live check shows it
     * running.
     */
    suspend fun refreshTunnel(mainDesign: MainDesign) {
        val clashRunning = isVpnActive()
        mainDesign.setClashRunning(clashRunning)
        val status = withClash { tunnelState }
        val pr_list = withClash { providerList }
        val name = uiStore.getProxyLastName()
        mainDesign.setProxyName(name)
        mainDesign.setMode(status.mode)
        mainDesign.setHasProviders(pr_list.isNotEmpty())
        withProfile { mainDesign.setProfileName(getActiveProfile()?.name) }

        // Checking both the remembered flag and the live state stops a stopped-by-user tunnel from
        // being restarted right after event 4 or a refresh.
        if (vpnActive || isVpnActive()) {
            return
        }

        startClash()
    }

    /**
     * Shows the native ad into the design's ad view when enabled and loaded, counting shows and
     * clicks for the daily counters reset by the ticker.
     */
    fun showNativeAd() {
        if (isAdDisabled(AdType.NATIVE)) return

        if (AdsManager.instance.isLoaded(AdType.NATIVE)) {
            // When the design is not yet loaded, a null ad view is passed through to showAd.
            AdsManager.instance.showAd(this, design?.binding?.nativeAd?.adView, AdShowMode.MainNative, object :
                    AdStateListener {
                    override fun onShow() {
                        uiStore.setNatShow(uiStore.getNatShow() + 1)
                    }

                    override fun onLoad() {}

                    override fun onError() {}

                    override fun onClick() {
                        uiStore.setNatClick(uiStore.getNatClick() + 1)
                    }

                    override fun onReward() {}

                    override fun onClose() {}
                })
        }
    }

    suspend fun startClash() {
        // Returns without starting when the default locale is Chinese with country CN.
        if (Locale.getDefault().language == "zh" && Locale.getDefault().country == "CN") return
        // Nothing is started without an active profile that has been imported.
        val f = withProfile {
            getActiveProfile()
        } ?: return

        if (!f.imported) {
            return
        }

        // A non-null intent from startClashService is launched for a result; the service start is
        // retried only when that result is RESULT_OK.
        val intent = startClashService() ?: return

        try {
            val launcher = ActivityResultContracts.StartActivityForResult()
            val result =
                withContext(Dispatchers.Main) {
                    launchVpnIntent(launcher, intent)
                }
            if (result.resultCode == RESULT_OK) {
                startClashService()
            }
        } catch (ignored: Exception) {
            design?.showMessage(R.string.unable_to_start_vpn, ToastLength.Long)
        }
    }
}
